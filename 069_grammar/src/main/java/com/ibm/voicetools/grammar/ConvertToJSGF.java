package com.ibm.voicetools.grammar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;

/**
 * Streams a BNF grammar into JSGF one character at a time. Lookahead uses mark and reset on the
 * reader, so every lookahead string must be at most bufLen (100) characters, the size of both buf
 * and the mark limit.
 */
public class ConvertToJSGF {

	BufferedReader reader;
	PrintWriter writer;
	StringBuffer kept = new StringBuffer();
	/**
	 * Set by any read that finds no more input, including a peek; every loop checks it so a
	 * truncated rule still terminates.
	 */
	boolean ended = false;

	// constants
	static final int bufLen = 100;

	// char buffer
	char[] buf = new char[bufLen];

	// the non-terminal of the current public rule

	String nonTerminal = null;
	boolean is_public = false;
	char c;
	// the stack to keep track of levels in a parenthesized expression

	Stack stack = new Stack();

	/**
	 * Used only to test whether a '.' is followed by a line break.
	 */
	String newLine = "\r\n";
	String gramName;
	String text = null;

	public ConvertToJSGF(Reader in, Writer out, String gramName) {
		reader = new BufferedReader(in, 1024);
		writer = new PrintWriter(out);
		this.gramName = gramName;
	}

	
	/** Deletes the kept String 
	 * 
	 */
	void clearKept() {
		kept = new StringBuffer();
	}

	
	/** Converts all inline comments.
	 *  Converts "->" comments to "//".
	 *  Ex. BNF: hello -> world
	 *      JSGF: hello // world
	 * @throws IOException
	 */
	void commentTrans() throws IOException {
		// Stops before a line break, '|', '.' or '(' so the caller still sees them. The marker
		// itself is not consumed here, so "->world" is written as " //->world".
		String stops = "\r\n|.(";
		writer.print(" //");
		while ((stops.indexOf(peek()) < 0) && !ended)
			writer.print(next());
	}

	
	/** Converts the expansion in parentheses.
	 *  Ex. BNF: (a expansion)
	 *      JSGF: (a expansion)
	 * @return the expansion string
	 * @throws IOException
	 */
	String convertParenth() throws IOException {

		// Only the stack depth matters; each call pushes one marker and pops it at its own ')', so
		// a nested call returns to its caller's level.
		Character c = new Character('m');
		StringBuffer expansion = new StringBuffer();
		stack.push(c);
		next(); // comsume open '('

		// Without a closing ')' the loop runs to end of input and the text is returned
		// unbracketed.
		while (!stack.empty() && !ended) {

			// nested sub expressions
			if ('(' == peek()) {
				expansion.append(convertParenth());
				continue;
			}
			// end ')' found
			if (')' == peek()) {
				stack.pop();
				next(); // consume close ')'
				// A '?' after the group makes it optional: "(a b)?" becomes "[a b]".
				if ('?' == peek()) {
					next(); // consume '?'
					return "[" + expansion + "]";
				}
				return "(" + expansion + ")";
			}

			// found a non-terminal
			if ('<' == peek()) {
				// On null the characters read are dropped and nothing is appended.
				String nonTerm = getDelimited("<", ">", true);
				if (nonTerm != null) {
					if (peek() == '?') { // optional
						expansion.append("[<" + nonTerm + ">]");
						next(); // consume '?'
					} else {
						expansion.append("<" + nonTerm + ">");
					}
				}
				continue;
			}
			// found the null terminal
			if (peek("\"\"")) {
				expansion.append("<NULL>");
				next("\"\"");
				continue;
			} // any other terminal
			String term;
			if ((term = getTerminal()) != null) {
				if ('?' == peek()) { // optional
					expansion.append("[" + term + "]");
					next(); // consume '?'
				} else
					expansion.append(term);
			} else {
				// anything else appended
				expansion.append(next());
			}
		}
		return expansion.toString();
	}

	
	
	/** forces the entire GRAMMAR (terminals/non-terminals) into JSGF format
	 * 
	 * @throws IOException
	 */
	public void doConversion() throws IOException {
		writer.println("#JSGF V1.0;");
		skipKeyWords();
		writer.println();
		writer.println("grammar " + this.gramName +";");
		writer.println();
		
		
		// Each printTarget call returns after a rule-ending period, so this loop handles one rule
		// per pass.
		while (!ended) {
			skip();
			// "<<name>> = ..." is written as "public <name> = ...".
			if (peek("<<")) {
				is_public = true;
				printPublic();
				printTarget();
			} else if (peek("<")) {
				printTarget();
			} else
				printTarget();
		}
	}

	
	
	/**	Looks for the opening and closing delimiters, and returns delimited text
	 * 
	 * @param open the opening delimiter
	 * @param close the closing delimiter
	 * @param keepDoubleClose not used
	 * @return the delimited text, or null if no closed delimited text follows
	 * @throws IOException
	 */
	String getDelimited(String open, String close, boolean keepDoubleClose)
			throws IOException {
		char c;

		if (peek(open)) { // opening quote
			next();
			while (true) {
				if (peek(close)) { // closing quote

					next();
					// Expects kept to be empty on entry; anything already there would prefix the
					// result.
					return getKept();
				}

				// The backslash is dropped and the next character kept literally, so an escaped
				// close delimiter does not end the text.
				if (peek("\\")) { // escaped quote

					next();
					c = keep();
				} else {
					c = keep();
				}
				// Input ended before the close delimiter.
				if (c == 0 || ended)
					break;
			}
		}
		clearKept();
		return null;
	}

	/** retrieve and clear the contents in the 'kept' String 
	 * 
	 * @return the String contained earlier in the 'kept' variable
	 */
	String getKept() {
		String k = kept.toString();
		clearKept();
		return k;
	}

	
	/** parses the "<nonTerminal>" that is later copied to 'public' labeling
	 * 
	 * @return the nonTerminal String
	 * @throws IOException
	 */
	String getNonTerminal() throws IOException {
		while (!peek(">") && !ended)
			kept.append(next());
		// Appends the '>' itself, so "<name>" comes back whole when the caller left the '<'
		// unread.
		kept.append(next()); // gobble extra '>'
		String k = kept.toString();
		kept.delete(0, kept.length());
		return k;

	}

	
	/** Parses a quoted or plain terminal.
	 * 
	 * @return the terminal String
	 * @throws IOException
	 */
	String getTerminal() throws IOException {
		// Quoted terminals come back without their quotes.
		String terminal = getDelimited("\"", "\"", false);
		if (terminal != null) {

			return terminal;
		}
		// A plain terminal runs to whitespace, a listed punctuation character, "->" or end of
		// input.
		while (!peekSpecial() && !ended)
			keep();
		if (haveKept()) {
			return getKept();
		} else
			return null;
	}

	
	/**	Checks to see if there contains a String in the 'kept' buffer
	 * @return true if contains String, false if not
	 */
	boolean haveKept() {
		if (kept.length() > 0) {
			return true;
		} else
			return false;
	}

	
	boolean in(char needle, String haystack) {
		if (haystack.indexOf(needle) >= 0)
			return true;
		else
			return false;
	}

	
	boolean isspace(char c) {
		return in(c, " \t\r\n");
	}


	char keep() throws IOException {
		char nextCharacter;
		nextCharacter = next();

		if (nextCharacter != 0) {
			kept.append(nextCharacter);
		}
		return nextCharacter;
	}

	
	char next() throws IOException {
		if (reader.read(buf, 0, 1) > 0) {
			return buf[0];
		} else {
			ended = true;
			return 0;
		}
	}

	
	boolean next(String s) throws IOException {
		int numChars;
		int curror = 0;
		boolean match = true;

		// Consumes s only on a full match; on mismatch the reader is reset. If input ends after a
		// matching prefix, that prefix counts as a match.
		reader.mark(bufLen);
		if ((numChars = reader.read(buf, 0, s.length())) > 0) {
			while (curror < numChars && match) {
				if (s.charAt(curror) != buf[curror++]) {
					match = false;
					reader.reset();
				}
			}
			return match;
		} else {
			ended = true;
			return false;
		}
	}

	
	char peek() throws IOException {

		reader.mark(1);
		if (reader.read(buf, 0, 1) > 0) {

			reader.reset();
			return buf[0];
		} else {
			ended = true;
			return 0;
		}
	}

	
	boolean peek(String s) throws IOException {
		int numChars;
		int curror = 0;
		boolean match = true;
		reader.mark(bufLen);
		if ((numChars = reader.read(buf, 0, s.length())) > 0) {
			while (curror < numChars && match) {
				if (s.charAt(curror) != buf[curror++]) {
					match = false;
					reader.reset();
				}
			}
			reader.reset();
			return match;
		} else {
			ended = true;
			return false;
		}
	}

	
	
	/**
	 * pos is 1-based: peek(2) is the character after the next one.
	 */
	char peek(int pos) throws IOException {
		reader.mark(pos);
		if (reader.read(buf, 0, pos) > 0) {
			reader.reset();
			return buf[pos - 1];
		} else {
			ended = true;
			return 0;
		}
	}

	
	/**
	 * True at end of input, on whitespace, on any listed character, or at "->"; these end a plain
	 * terminal.
	 */
	boolean peekSpecial() throws IOException {
		char nextChar = peek();
		if ((nextChar != 0) && !isspace(nextChar)
				&& !in(nextChar, " <>|+=()/{}*[]\";.?\\") && !peek("->")) {
			return false;
		} else
			return true;
	}

	
	/**  Copies the non-terminal to create the 'public' label
	 * 
	 * @throws IOException
	 */
	void printPublic() throws IOException {

		next("<");
		nonTerminal = getNonTerminal(); // returns the whole token
		next(">");
		writer.print("public " + this.nonTerminal);
	}

	
	/** performs almost all of the conversion; converts grammar from one format to another
	 * 
	 * @throws IOException
	 */
	void printTarget() throws IOException {

		while (!ended) {
			text = null;
			if (peek() == '.' 
				|| peek() == '?' 
				|| '\r' == peek() 
				|| peek("//") 
				|| peek("\"\"") 
				|| peek("(") 
				|| peek("\\.") 
				|| '\n' == peek() 
				|| peek("<<") 
				|| peek(">>") 
				|| '<' == peek() 
				|| peek("->") 
				|| peek(":") 
				|| peek("+")) {
	
				// A weight such as "+0.5" or "+12" is dropped; both characters after '+' must be
				// digits or '.', so "+5 " keeps its '+'.
				if (peek("+") && (Character.isDigit(peek(2)) || peek(2) == '.')	&& (Character.isDigit(peek(3)) || peek(3) == '.') && !ended) {
					skipProbability(); // skip the probability weight
					continue;
				}

				if (peek("+")) {
					writer.print(next());
					continue;
				}
	

				// A period becomes ';' but ends the rule only when a line break follows; otherwise
				// conversion continues on the same line.
				if (peek(".")) {
					next(); // gobble period
					writer.print(';');
					if (this.newLine.indexOf(peek()) < 0)
						continue; // don't add newline unless we're at the end of
						// a line
					writer.println();
					break;

				}
				
				if (peek("//")) {
					writer.print(" "); //comment out everything to the end of the line
					printTo("\r\n");
					continue;
				}
				
				if (peek("\"\"")) {
					writer.print("<NULL>");
					next("\"\"");
					continue;
				}
				
				if (peek("(")) { 
					this.text = convertParenth();
					writer.print(text);
					continue;
				}
				
				
				// The backslash is dropped and the escaped character copied as is.
				if (peek("\\.")) {
					next();
					writer.print(next());
					continue;
				}

				// "\r\n" is consumed as one break and written as the platform line separator.
				if (('\n' == peek()) || ('\r' == peek())) { 
					if (peek() == '\r') {
						next();
					}
					writer.println();
					next();
					continue;
				}
				
				
				
				if (peek("<<")) {
					writer.print("<");
					next("<<");
					this.text = getTerminal();
					if (text != null)
						writer.print(this.text);
					continue;
				}

				
				if (peek(">>")) { 
					writer.print(">");
					next(">>"); 
					continue;
				}
				
				if ('<' == peek()) { 
					this.text = getDelimited("<", ">", true);
					if (this.text != null) {
						if (peek() == '?') { 
							writer.print("[<" + this.text + ">]");
							next(); 
						} else { 
							writer.print("<" + this.text + ">");
						}
					}
					continue;
				}
				
				if (peek("->")) {
					commentTrans();
					writer.print('\n');
					continue;
				}
				
				
				// A ':' starts a comment the same way as "->".
				if (peek(":")) {
					commentTrans();
					writer.print('\n');
					continue;
				}

				// A '?' not following a term is copied as is.
				writer.print(next());
				continue;
			}
			
			if (ended)
				break;

			// A terminal followed by '?' is optional: "word?" becomes "[word]".
			if ((this.text = getTerminal())!= null) {
				if (peek() == '?') { 
					writer.print("[" + this.text + "]");
					next(); 
				} else { 
					writer.print(this.text);
					continue;
				}
			} else { 
				writer.print(next()); 
			}
		}
	}

	
	void printTo(char stop) throws IOException {
		while (stop != peek() && !ended)
			writer.print(next());
	}

	
	void printTo(String stops) throws IOException {
		while ((stops.indexOf(peek()) < 0) && !ended)
			writer.print(next());
	}

	
	void skip() throws IOException {
		while (isspace(peek()) && !ended)
			next();
	}

	
	/**	Skips comment and ';' lines, and comments out EXTERN and include lines
	 * 
	 * @throws IOException
	 */
	void skipKeyWords() throws IOException {

		// Consumes the header: "//" and ";" lines are dropped, EXTERN and include lines are
		// written commented out, and the loop stops at the first other line.
		while (true) {
			while (isspace(peek()) && !ended)
				next();

			if (next("//") || next(";")) {
				throwAway('\n');
				continue;
			}
			if (next("EXTERN")) {
				// since extern look like rules and rules could be much more
				// complicated comment out extern
				writer.print("//");
				writer.print("EXTERN");
				printTo(">");
				writer.print(next()); // copy out ">"
				writer.println();
				continue;
			}
			// comment out the line the include comes in
			// asume that the contents are in the same grammar
			if (peek("include")) {
				writer.print("//");
				printTo('\"');
				writer.print(next()); // copy out next "
				printTo('\"');
				writer.println(next()); // copy out next "
				continue;
			}

			if (ended)
				return;
			return;
		}
	}

	
	void throwAway(char stop) throws IOException {
		char c;
		// Consumes up to and including stop.
		for (c = next(); !ended && c != 0 && c != stop; c = next())
			;
	}

	
	void throwAway(String s) throws IOException {
		char c;
		for (c = next(); !ended && c != 0 && !next(s); c = next())
			;
	}

	
	
	private void skipProbability() throws IOException {
		// Consumes the '+', then digits and any period followed by a digit.
		next();
		while ( (!ended && Character.isDigit(peek()) )
			   || (peek(".") && !peek(".\n") && Character.isDigit(peek(2)))) {
			next();
		}
	}
	
}
