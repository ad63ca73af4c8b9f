/*
 * Turns file names and URI strings into percent-encoded URIs. encodeURIFromFilename builds a URL
 * from a File and hands its text to encodeURI. encodeURI splits the string on '/' and passes each
 * segment through encodeURISegment, then rejoins the segments with slashes. For http: and ftp:
 * URIs, the scheme and host are copied without encoding.
 */
package com.ibm.voicetools.ide.utilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class ToolsURIProcessor {
   private static String emptyString = "";
	public ToolsURIProcessor() {
		super();
	}
	/**
	 * Percent-encodes every character that is neither a letter, a digit nor
	 * one of the allowed URI punctuation characters.
	 */
	public static String encodeURISegment(String part) {
		char[] pHexTable = new char[] {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		
		if (part == null)
			return null;
		
		StringBuffer buf = new StringBuffer();
		
		// Each unlisted character up to 0xFF becomes '%' plus two hex digits of its byte (above
		// 0xFF, one such triplet per UTF-8 byte), e.g. a space
		// (0x20) becomes "%20".
		for (int i=0;i<part.length();i++) {
			char c = part.charAt(i);
			boolean escape = false;
			
			if (c == '_' ||
			    c == '~' ||
			    c == '!' ||
			    c == ',' ||
			    c == '-' ||
			    c == '.' ||
			    c == '*' ||
			    c == '/' ||
			    c == '\'' ||
			    c == '(' ||
			    c == ')' ||
			    c == '=' ||
			    c == ':' ||
			    c == ';' ||
			    c == '@' ||
			    c == '$' ||
			    c == '&' ||
			    c == '+' ||
			    c == '?' ||
			    Character.isLetterOrDigit(c)) {
			    	escape = false;
			} else {
				escape = true;
			}
				
			if (!escape) {
				buf.append(c);
			} else {
				// A character up to 0xFF is written as its single byte, so 'é' (0xE9) becomes
				// "%E9". A larger character is taken as a whole code point in UTF-8, so '€'
				// becomes "%E2%82%AC", and i skips the low surrogate of a pair so it is not
				// encoded twice.
				byte[] bytes = { (byte) c };
				if (c > 0xFF) {
					int n = Character.charCount(part.codePointAt(i));
					bytes = part.substring(i, i + n).getBytes(StandardCharsets.UTF_8);
					i += n - 1;
				}
				for (int j = 0; j < bytes.length; j++) {
					buf.append('%');
					// Masking with 0xf0 and 0x0f keeps the table index within 0..15, even though
					// bytes above 0x7F are negative in Java.
					buf.append(pHexTable[(bytes[j] & 0xf0)>>4]);
					buf.append(pHexTable[bytes[j] & 0x0f]);
				}
			}
		}
		
		return buf.toString();
	}
	public static String encodeURI(String uri) {
		// Null or whitespace-only input gives null; otherwise surrounding whitespace is dropped
		// before splitting.
		if (uri == null || uri.trim().length() == 0)
			return null;
		uri = uri.trim();
		String delim = "/";
		// Delimiters are returned so that empty segments can be told apart. A '/' right after a
		// segment is skipped, while a '/' at the start or after another '/' yields "", so "a//b"
		// gives "a", "", "b" and rejoins unchanged. An exhausted tokenizer returns "" instead of
		// throwing.
		StringTokenizer st = new StringTokenizer(uri, delim, true) {
		    protected boolean fromstart = true;
		    public String nextToken() {
				String str = null;
				try {
			        str = super.nextToken();
				} catch (NoSuchElementException exception) {
				    return emptyString;
				}
			    boolean isDelim = (str.length() > 0 && (str.charAt(0) == delim.charAt(0)));
			    if (isDelim) {
					if (fromstart == false) {
					    str = null;
					} else {
					    str = emptyString;
					}
			    }
			    fromstart = isDelim;
			    if (str == null) {
					return nextToken();
			    }
			    return str;
		    }
		};
		StringBuffer uribuf = new StringBuffer();
		
		if (uri.startsWith("http:") || uri.startsWith("ftp:")) { // keep scheme and host unencoded
			String token = st.nextToken();
			if (token != null)
				uribuf.append(token);
			if (st.hasMoreTokens()) {
				uribuf.append("/");
				token = st.nextToken();
				if (token != null)
					uribuf.append(token);
			}
			if (st.hasMoreTokens()) {
				uribuf.append("/");
				token = st.nextToken();
				if (token != null)
					uribuf.append(token);
			}
		}
		
		while (st.hasMoreTokens()) {
		    String str = st.nextToken();
		    // A slash is added only once something has already been written, so the first segment
		    // of the output gets no slash in front.
		    if (uribuf.length() > 0) uribuf.append("/");
		    str = encodeURISegment(str);
		    if (str != null)
				uribuf.append(str);
		}
		
		return uribuf.toString();
	}
	
	public static String encodeURIFromFilename(String filename) {
		String uri = null;
		File aFile = new File(filename);
		URL theURL;
		try {
			// toURL gives a file: URL for the file's absolute path; any failure makes the method
			// return null.
			theURL = aFile.toURL();
		}
		catch (Exception e) {
			return null;
		}
		uri = theURL.toString();
		return encodeURI(uri);
	}
}
