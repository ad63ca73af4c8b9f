/*
 * Reads a character stream one character at a time for a hand-written parser, using mark and reset
 * on a LineNumberReader for lookahead. The next methods consume input, while peek, peek(String)
 * and peekNextWord restore the position; the word, skip and delimited helpers are built from
 * these. Any read that hits end of stream sets a done flag that nothing clears, and callers poll
 * it through finish.
 */
package com.ibm.voicetools.grammar.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

public class FileParsingUtil
{
	private LineNumberReader reader = null;
	private boolean done = false;
	int bufLen = 100;
	private char [] buf = new char [bufLen];
	private StringBuffer wordDelimiters = new StringBuffer();

	public FileParsingUtil (Reader r)
	{
		reader = new LineNumberReader(r);
	}

	/**
	 * Each call adds one character that getNextWord treats as a word boundary in addition to
	 * whitespace.
	 */
	public void setWordDelimeter(char c)
	{
		wordDelimiters.append(c);
	}

	public boolean finish()
	{
		return done;
	}
	
	public int getLineNumber()
	{
		return reader.getLineNumber();
	}
	
	public char next () throws IOException
	{
		if (reader.read(buf, 0, 1) > 0)
		{
			return buf [0];
		}
		else
		{
			done = true;
			// 0 also marks end of stream, so callers must check done to tell it from a real NUL
			// character.
			return 0;
		}
	}
		
	// next matches the string - if it does not match, the state is reset 
	public boolean next (String s)  throws IOException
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
			done = true;
			return false;
		}
	}

	public char peek () throws IOException
	{
		reader.mark(1);
		if (reader.read(buf, 0, 1) > 0)
		{
			reader.reset();
			return buf [0];
		}
		else
		{
			done = true;
			return 0;
		}
	}

	// peek matches peeks ahead - but always resets so that no characters processed
	public boolean peek (String s)  throws IOException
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
			done = true;
			return false;
		}
	}

	/**
	 * Consumes everything up to and including the next occurrence of s; if s never appears, the
	 * stream is drained.
	 */
	public void throwAwayTo(String s) throws IOException
	{
		while (!peek(s) && !done)
			next();
		next(s);
	}
	
	public boolean in (char c, String s)
	{
		if (s.indexOf(c) < 0)
			return false;
		else
			return true;
	}

	public boolean isspace (char c)
	{
		return in(c, " \t\r\n");
	}
	
	/**
	 * Returns the leading run of non-whitespace within the next bufLen characters without
	 * consuming them. For "abc def" it returns "abc", and it returns "" when whitespace comes
	 * first.
	 */
	public String peekNextWord() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		reader.mark(bufLen);
		int count = reader.read(buf, 0, bufLen);
		if (count > 0)
		{
			for (int x = 0; x < count; x++)
			{
				if (Character.isWhitespace(buf[x]))
				{
					break;
				}
				else
				{
					sb.append(buf[x]);
				}
			}
		}
		else
		{
			done = true;
		}
		
		reader.reset();
		return sb.toString();
	}

	
	/**
	 * Skips leading whitespace, then collects characters until whitespace, a delimiter or end of
	 * stream, leaving the stopping character unread. With "=" as a delimiter and input "  ab=c",
	 * it returns "ab" and leaves "=c"; the next call returns "" because it does not skip "=".
	 */
	public String getNextWord() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		if (wordDelimiters.length() > 0)
		{
			// first don't append white space until all white space has been processed
			while (!done && Character.isWhitespace(peek()) && !in(peek(), wordDelimiters.toString()))
			{
				next();
			}
			
			// then append all characters until white space comes up ....
			while (!Character.isWhitespace(peek()) && !done && !in(peek(), wordDelimiters.toString()))
				sb.append(next()) ;
		}
		else
		{
			// first don't append white space until all white space has been processed
			while (!done && Character.isWhitespace(peek()))
				next();
			
			// then append all characters until white space comes up ....
			while (!Character.isWhitespace(peek()) && !done)
				sb.append(next()) ;
		}

		return sb.toString();
	}

	public void skipTo(String s)  throws IOException
	{
		while (!done && !peek(s))
		{
			next();
		}
	}

	public boolean stringNotEmpty(String s)
	{
		if (s.trim().length() > 0)
			return true;
		else
			return false;
	}

	public void skipSpaces() throws IOException
	{
		while (!done && isspace(peek()))
		{
			next();
		}
	}
	
	/**
	 * Discards input until startStr is ahead, consumes one character, then gathers text until
	 * endStr is ahead, leaving endStr unread. It returns null if startStr is never found. For
	 * "(x)" with "(" and ")", it returns "x".
	 */
	public String getDelimited(String startStr, String endStr) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		while (!done && !peek(startStr))
			next();
		
		if (!done)
		{
			next();
			
			while (!done && !peek(endStr))
				sb.append(next());
		}
		else
		{
			return null;
		}
		return sb.toString();
	}

}
