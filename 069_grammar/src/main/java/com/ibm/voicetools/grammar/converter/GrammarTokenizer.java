package com.ibm.voicetools.grammar.converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class GrammarTokenizer 
{
	/**
	 * Token codes start at 256, above the single-byte range of values that iChar can carry for
	 * GT_TOKEN.
	 */
	public final int GT_NOTHING = 256;
	public final int GT_TOKEN = 257;
	public final int GT_WHITESPACE = 258;
	public final int GT_WORD = 259;
	public final int GT_COMMENT = 260;
	public final int GT_EOF = 261;
	// the names the ABNF parser reads
	public final int TT_WORD_TOKEN = GT_WORD;
	public final int TT_CHARACTER_TOKEN = GT_TOKEN;
	public final int TT_WHITESPACE_TOKEN = GT_WHITESPACE;
	public final int TT_EOF = GT_EOF;
	
	BufferedReader reader;	
	StringBuffer ordinaryChars = new StringBuffer();
	StringBuffer wordChars = new StringBuffer();
	
	/**
	 * Position of the next character to read; only next() and next(String) advance it.
	 */
	public int curLine = 1;
	public int curColumn = 1;
	
	public int startLine = 1;
	public int startColumn = 1;
	public int endLine = 1;
	public int endColumn = 1;
	
	/**
	 * Result of the last getToken: iChar is set only for GT_TOKEN, sValue for words, whitespace
	 * and comments.
	 */
	public int iType = 0;
	public int iChar = 0;
	public String sValue = null;	
	boolean endOfStream = false;
	
	boolean fParseSlashStarComments = false;
	boolean fParseSlashSlashComments = false;
	boolean fReportComments = false;
	boolean fReportWhitespace = false;
	
	/**
	 * Patterns given to next(String) and peek(String) must not exceed bufLen, the size of buf and
	 * the mark read-ahead limit.
	 */
	static final int bufLen = 100;
	char[] buf = new char[bufLen];
	
	public GrammarTokenizer(Reader rdr) {
		reader = new BufferedReader(rdr);
		iType = GT_NOTHING;
	}
	
	/**
	 * Every branch of the switch ends the loop after one getToken, so whitespace and comments are
	 * returned to the caller rather than skipped.
	 */
	public int nextToken() throws IOException {
		int typeReturn	= GT_NOTHING;
		boolean loop = false;		
		while(!loop) {
			typeReturn = getToken();
			switch(typeReturn) {
				case GT_WHITESPACE:
					loop = true;
					break;
				case GT_COMMENT:
					loop = true;
					break;
				default:
					loop = true;
					break;
			}
		}
		return typeReturn;
	}

	int getToken() throws IOException {
		StringBuffer strBuffer = new StringBuffer();
		char c;
		
		iType = GT_NOTHING;
		iChar = GT_NOTHING;
		sValue = null;		
		startLine = endLine = curLine;
		startColumn = endColumn = curColumn;
		
		
		// Comments are checked first; readThru returns the text including the opening and closing
		// markers, and a // comment includes its trailing newline.
		if(fParseSlashStarComments && peek("/*")) {
			iType = GT_COMMENT;
			sValue = readThru("*/");
		}
		else if(fParseSlashSlashComments && peek("//")) {
			iType = GT_COMMENT;
			sValue = readThru("\n");
		}
		else {
			// At end of stream next() returns -1, cast here to a char; endOfStream is checked
			// before it is used, leaving iType as GT_NOTHING so it becomes GT_EOF below.
			c = (char)next();
			if(!endOfStream) {
				if(isWhitespace(c)) {
					iType = GT_WHITESPACE;
					boolean loop = false;
					while(!loop) {
						strBuffer.append(c);
						c = (char)peek();
						if(!endOfStream && isWhitespace(c) )
							next();
						else
							loop = true;
					}
					sValue = strBuffer.toString();
				}
				else {
					if(findChar(c,wordChars) != -1) {
						boolean fIsString = false;
						iType = GT_WORD;
						// With a double quote among the word characters, the loop accepts any
						// character, spaces included, until the buffer ends with a closing quote;
						// the length check keeps the opening quote from ending it, so "hi there"
						// in quotes is one word.
						if(c=='"' && findChar(c,wordChars) != -1) {
							fIsString = true;
						}
						boolean loop = false;
						while(!loop) {
							strBuffer.append(c);
							c = (char)peek();
							if(endOfStream)
								loop = true;
							else if(findChar(c,wordChars) == -1 && !fIsString)
								loop = true;
							else if(fIsString && strBuffer.length() > 1 && strBuffer.toString().endsWith("\""))
								loop = true;
							else
								next();
						}
						sValue = strBuffer.toString();
					}
					else {
						iType = GT_TOKEN;
						iChar = c;
					}
				}
			}
		}		
		endLine = curLine;
		endColumn = curColumn;
		// GT_EOF is reported only when nothing was read; a word that ends at end of stream is
		// still returned as a word, and the next call yields GT_EOF.
		if(endOfStream && iType == GT_NOTHING)
			iType = GT_EOF;
		return iType;
	}

	
	public void slashStarComments(boolean fIsParseable) {
		fParseSlashStarComments = fIsParseable;
	}
	
	public void slashSlashComments(boolean fIsParseable) {
		fParseSlashSlashComments = fIsParseable;
	}
	
	public void resetSyntax() {
		ordinaryChars = new StringBuffer();
		wordChars = new StringBuffer();
	}
	
	public void wordChars(int low,int hi) {
		for(int i = low; i <= hi; i++) {
			addChar((char)i,wordChars);
		}
	}
	
	/**
	 * Removes the range from the word set only; every other non-whitespace character is already a
	 * single-character token.
	 */
	public void ordinaryChars(int low,int hi) {
		for(int i = low; i <= hi; i++) {
			delChar((char)i,wordChars);
		}
	}
	
	private void addChar(char c,StringBuffer str) {
		if(findChar(c,str) == -1)
			str.append(c);
	}
	
	private void delChar(char c,StringBuffer str) {
		int index = findChar(c,str);
		if(index!=-1)
			str.deleteCharAt(index);
	}
	
	private int findChar(int c,StringBuffer str) {
		int strLen = str.length();
		// Any character above 255 counts as found, so it is treated as a word character.
		if(c>255)
			return 0;
		int index = -1;
		for(int i = 0; i < strLen; i++) {
			 if(str.charAt(i) == c) {
			 	index = i;
			 	break;	 	
			 }
		}
		return index;
	}
	
	//
	// Helper functions
	//
	
	public int next() throws IOException {
		int c = reader.read();
		if(c != -1) {
			// A line feed (10) starts a new line at column 1; a carriage return counts as one
			// column.
			if(c==10) {
				curLine++;
				curColumn=1;
			}
			else
				curColumn++;
		}
		else 
			endOfStream = true;
		return c;
	}
	
	/**
	 * Consumes the pattern only when all of it matches; a mismatch or short read resets the
	 * reader, and newlines inside the pattern are not counted as lines.
	 */
	public boolean next(String pattern) throws IOException {
		reader.mark(bufLen);
		boolean fReturn = false;
		int numRead = reader.read(buf,0,pattern.length());
		if(numRead > 0) {
			for(int i = 0; i < numRead; i++) {
				if(numRead < pattern.length() || pattern.charAt(i) != buf[i]) {
					reader.reset();
					return false;
				}
			}
			curColumn += pattern.length();
			fReturn = true;
		}
		else
			endOfStream = true;
		return fReturn;
	}
	
	int peek() throws IOException {
		// Marking one character and resetting leaves it to be read again by next().
		reader.mark(1);
		int c = reader.read();
		if(c>=0)
			reader.reset();
		else
			endOfStream = true;
		return c;
	}
	
	boolean peek(String pattern) throws IOException {
		boolean fReturn = false;
		reader.mark(bufLen);
		int i;
		for(i = 0; i < pattern.length(); i++) {
			int c = reader.read();
			if(c == -1) {
				break;
			}
			else {
				if(pattern.charAt(i) != (char)c) {
					break;
				}
			}
		}
		if(i >= pattern.length())
			fReturn = true;
		reader.reset();
		return fReturn;
	}
	
	boolean isWhitespace(int c) {
		if(c>255) {
			return false;
		}
		return Character.isWhitespace((char)c);
	}
	
	/**
	 * Consumes through the first occurrence of pattern, or to end of stream if it never appears.
	 */
	public String readThru(String pattern) throws IOException {
		StringBuffer buffer = new StringBuffer();
		boolean fFinished = false;
		while(!fFinished) {
			int c = next();
			if(c != -1) {
				buffer.append((char)c);
				String temp = buffer.toString();
				if(temp.endsWith(pattern))
					fFinished = true;
			}
			else
				fFinished = true;
		}	
		return buffer.toString();
	}
	
	/**
	 * Consumes characters up to and including the first one found in chars, or to end of stream.
	 */
	public String skipThruFirstOneOf(String chars) throws IOException {
		StringBuffer buffer = new StringBuffer();
		boolean fFinished = false;
		while(!fFinished) {
			int c = next();
			if(c != -1) {
				for(int i = 0; i < chars.length(); i++) {
					char d = chars.charAt(i);
					if(d==(char)c) 
						fFinished = true;
				}
			}
			else
				fFinished = true;
		}	
		return buffer.toString();
	}
	
	void setStartPos() {
		startLine = curLine;
		startColumn = curColumn;
	}
	
	void setEndPos() {
		endLine = curLine;
		endColumn = curColumn;
	}
	
}
