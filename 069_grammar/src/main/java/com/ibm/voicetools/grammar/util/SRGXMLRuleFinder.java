package com.ibm.voicetools.grammar.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * Scans XML grammar text for a rule definition or a rule reference, skipping comments. foundIt and
 * ended are never reset, so each instance serves one search.
 */
public class SRGXMLRuleFinder
{
	private boolean foundIt = false;
	private int lineNum = 0;
	private boolean ended = false;
	LineNumberReader reader;
	int bufLen = 100;
	char [] buf = new char [bufLen]; 

	public SRGXMLRuleFinder (Reader r)
	{
		// The 1024 is the reader's internal buffer size. The mark limits used below are set
		// separately.
		reader = new LineNumberReader(r, 1024);
	}
	
	public void findRule (String s)  throws IOException
	{
		System.out.println("The Rule is" +  s);
		
		while (!ended && !foundIt)
		{
			if (peek("<rule")) // found the start of a rule 
			{
				next("<rule");
				
				skip(); 
				
				// <rule found here, now search for id="xxx" value
				while (!ended && !peek(">"))
				{
					if (peek("id")) // we met first qualifier 
					{
						next("id");
						skip(); 
						if (peek("=")) 
						{
							next("=");
							if (peek("\""))
							{
								next("\"");
								// Matches when the id value starts with s, e.g. s "main" also
								// matches id="mainMenu".
								if (peek(s))
								{
									foundIt = true;
									// LineNumberReader counts from 0, so adding 1 gives a 1-based
									// line number.
									lineNum = reader.getLineNumber() +1;
									next();
								}
							}
						}
					}
					// we abort the search if the Rule is found...
					next();
				}
			}
			else if (peek("<!--"))
			{
				next("<!--");
				throwAwayTo("-->");
			}
			else
			{
				next();
			}
		}
	}
	
	public void findRuleRef (String s)  throws IOException
	{
		System.out.println("The Rule Ref is" +  s);
		
		while (!ended && !foundIt)
		{
			if (peek("<ruleref")) // found the start of a rule reference
			{
				next("<ruleref");
				
				skip(); 
				
				// <ruleref found here, now search for the rule name
				while (!ended && !peek(">"))
				{
					// s is tried at every position inside the tag, so it matches anywhere among
					// the attributes, e.g. inside uri="#s".
					if (peek(s)) // we met the rule name
					{
						foundIt = true;
						lineNum = reader.getLineNumber() +1;
						next();

					}
					// we abort the search if the Rule is found...
					next();
				}
			}
			else if (peek("<!--"))
			{
				next("<!--");
				throwAwayTo("-->");
			}
			else
			{
				next();
			}
		}
	}

	public void printTo(String s) throws IOException
	{
		while (!ended && !peek(s))
			next();
		next(s);
	}
	
	// next matches the string - if it does not match, the state is reset 
	boolean next (String s)  throws IOException
	{
		reader.mark(bufLen);

		int len = reader.read(buf, 0, s.length());
		if (len > 0)
		{
			for (int x = 0; x < len; x++)
			{
				if (s.charAt(x) != buf[x])
				{
					reader.reset();
					return false;
				}
			}
			return true;
		}
		else
		{
			ended = true;
			return false;
		}
	}

	public boolean foundIt() {
		return foundIt;
	}
	
	public int getLine() {
		return lineNum;
	}
	
	boolean peek (String s)  throws IOException
	{
		reader.mark(bufLen);

		int len = reader.read(buf, 0, s.length());
		if (len > 0)
		{
			for (int x = 0; x < len; x++)
			{
				if (s.charAt(x) != buf[x])
				{
					reader.reset();
					return false;
				}
			}
			reader.reset();
			return true;
		}
		else
		{
			ended = true;
			return false;
		}
	}

	char next () throws IOException
	{
		if (reader.read(buf, 0, 1) > 0)
		{
			return buf [0];
		}
		else
		{
			ended = true;
			return 0;
		}
	}

	void skip ()  throws IOException
	{
		// Ends at end of input too, since peek() then returns 0, which is not whitespace.
		while (isspace(peek()) || peek("<!--"))
		{
			if (isspace(peek()))
				next(); // skip the white-space
			if (peek("<!--")) // found a beginning of a comment
			{
				next("<!--");
				throwAwayTo("-->");
			}
		}
	}
	
	void throwAwayTo(String s) throws IOException
	{
		while (!peek(s) && !ended)
			next();
		// Consumes the terminator as well, e.g. the "-->" closing a comment.
		next(s);
	}
	
	boolean isspace (char c)
	{
		return in(c, " \t\r\n");
	}
	
	boolean in (char c, String s)
	{
		if (s.indexOf(c) < 0)
			return false;
		else
			return true;
	}

	char peek () throws IOException
	{
		reader.mark(1);
		if (reader.read(buf, 0, 1) > 0)
		{
			reader.reset();
			return buf [0];
		}
		else
		{
			ended = true;
			return 0;
		}
	}
}
