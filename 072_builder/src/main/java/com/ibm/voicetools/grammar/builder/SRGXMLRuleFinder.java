/*
 * Scans XML grammar text one character at a time through a LineNumberReader. It finds either a
 * rule element whose id value begins with a given name, or a ruleref tag that contains the name
 * anywhere. XML comments are skipped, and the 1-based line of the match is recorded. The foundIt
 * and ended flags are shared by all methods, and either one stops both search loops, so an
 * instance serves a single search. Afterwards the caller reads foundIt() and getLine().
 */
package com.ibm.voicetools.grammar.builder;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/** Implements a State Machine in order to find an
  * individual rule or rule-ref
  * 
  * 
  */
public class SRGXMLRuleFinder 
{
	private boolean foundIt = false;
	private int lineNum = 0;
	private boolean ended = false;
	LineNumberReader reader;
	int bufLen = 100;
	char[] buf = new char[bufLen];
	
	public SRGXMLRuleFinder(Reader r)
	{
	    reader = new LineNumberReader(r, 1024);
	}

	public void findRule(String rule) throws IOException 
	{
	    System.out.println("The Rule is" + rule);
		while (!ended && !foundIt) 
		{
			// The "<rule" prefix also matches "<ruleref", whose attributes are then scanned the
			// same way.
			if (peek("<rule")) 
			{
				next("<rule");
				skip();
				while (!peek(">") && !ended) 
				{
					if (peek("id")) {
						next("id"); skip();	
						if (peek("=")) {
							// peek(rule) is a prefix test, so rule "main" also matches
							// id="mainRule".
							next("="); if (peek("\"")) { next("\""); if (peek(rule)) { foundIt = true;
								// LineNumberReader counts line terminators read so far from zero.
								// Example: a match on the third line has read two terminators,
								// giving 2 + 1 = 3.
								lineNum = reader.getLineNumber() + 1;
							next(); } } }     }
						
						next(); // will need to skip attrs
				}
			} else if (peek("<!--")) {
				next("<!--");
				throwAwayTo("-->");
			} else
				next(); // skip one character
		}
	}

	//////////////////////////////////////////////////////

	public void findRuleRef(String rule) throws IOException {
	    System.out.println("The Rule Ref is" + rule);
		while (!ended && !foundIt) {
			if (peek("<ruleref")) {
				next("<ruleref");
				skip();
				while (!peek(">") && !ended) {
					// The name is tested at every position up to '>', so rule "#digits" matches
					// uri="#digits".
					if (peek(rule)) {
					foundIt = true;
					lineNum = reader.getLineNumber() + 1;
					next();
					}
						
						next(); // will need to skip attrs
				}

			} else if (peek("<!--")) {
				next("<!--");
				throwAwayTo("-->");
			} else
				next(); // skip one character
		}
	}
	//////////////////////////////////////////////////////

	public void printTo(String s) throws IOException {
		// Advances past the next occurrence of s, or to end of input. Nothing is written anywhere.
		while (!peek(s) && !ended) {
			next();
		}
		next(s);
	}
	//////////////////////////////////////////////////////

	boolean next(String s) throws IOException {
		// Consumes s only if the next characters match it; otherwise reset leaves the input
		// unread. A read of nothing marks end of input.
		reader.mark(bufLen);
		int len = reader.read(buf, 0, s.length());
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (s.charAt(i) != buf[i]) {
					reader.reset(); // reset should never fail
					return false;
				}
			}
			return true;
		} else
			ended = true;
		return false;
	}
	//////////////////////////////////////////////////////

	public boolean foundIt() {
		return foundIt;
	}
	//////////////////////////////////////////////////////

	public int getLine() {
		return lineNum;
	}
	//////////////////////////////////////////////////////

	boolean peek(String s) throws IOException {
		// Same test as next(String) but always resets, so no input is consumed.
		reader.mark(bufLen);
		int len = reader.read(buf, 0, s.length());
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				if (s.charAt(i) != buf[i]) {
					reader.reset(); // reset should never fail
					return false;
				}
			}
			reader.reset();
			return true;
		} else
			ended = true;
		return false;
	}
	//////////////////////////////////////////////////////

	char next() throws IOException {
		// At end of input this sets ended and returns character 0.
		int len = reader.read(buf, 0, 1);
		if (len > 0)
			return buf[0];
		else
			ended = true;
		return 0;
	}
	//////////////////////////////////////////////////////

	void skip() throws IOException {
		// Whitespace and comments may interleave in any order, and all of them are consumed.
		while (isspace(peek()) || peek("<!--")) {
			if (isspace(peek()))
				next();
			if (peek("<!--")) {
				next("<!--");
				throwAwayTo("-->");
			}
		}
	}

	/////////////////////////////////////////////////////

	void throwAwayTo(String s) throws IOException {
		// Consumes through the terminator itself, or to end of input if it never appears.
		while ((!peek(s)) && !ended)
			next();
		next(s);
	}

	/////////////////////////////////////////////////////

	boolean isspace(char c) {
		// Only space, tab, carriage return and newline count as whitespace.
		return in(c, " \t\r\n");
	}

	/////////////////////////////////////////////////////

	boolean in(char c, String s) {
		return (s.indexOf(c) >= 0);
	}

	/////////////////////////////////////////////////////

	char peek() throws IOException {
		reader.mark(1);
		int len = reader.read(buf, 0, 1);
		if (len > 0) {
			reader.reset();
			return buf[0];
		} else
			ended = true;
		return 0;
	}

}
