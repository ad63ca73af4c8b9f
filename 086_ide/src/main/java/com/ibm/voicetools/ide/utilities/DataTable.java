/*
 * Base for tabular exporters, with static helpers for quoted comma-separated text. Subclasses
 * write rows through exportRow and release their output in close. escapeString wraps a field in
 * quotes and doubles inner quotes, unescapeString reverses that, and getStrings splits a line into
 * fields and unescapes each one.
 */
package com.ibm.voicetools.ide.utilities;

import java.io.IOException;
import java.util.Vector;

public abstract class DataTable {
	protected String targetFile;
	protected String[] columnTitles;
	
	protected DataTable(String targetFile) {
		this.targetFile = targetFile; 
	}
	
	public void setColumnTitles(String[] columnTitles) throws IOException {
		this.columnTitles = columnTitles;
	}
	
	public abstract void exportRow(String[] rowEntries) throws IOException;
	public abstract void close();
	
	/**
	 * Splits one line into fields. A quoted field runs to the next quote character that is not
	 * doubled. Example:
	 * a,"b,c", gives [a] [b,c] and an empty last field.
	 */
	public static String[] getStrings(String string) {
		Vector strings = new Vector();
		string = string.trim();
		
		int fromIndex = 0;
		int endIndex = 0;
		
		int stringLength = string.length();
		
		try {
		while (fromIndex < stringLength) {
			if (string.charAt(fromIndex) == '"') {
				endIndex = string.indexOf('"', fromIndex+1);
				// A doubled quote is part of the field, so the search skips past the pair.
				while ((endIndex != -1) && (endIndex+1 < stringLength) && (string.charAt(endIndex+1) == '"')) {
					endIndex = string.indexOf('"', endIndex+2);
				}
				
				if (endIndex == -1) {
					/* Mal-formed! */
					endIndex = stringLength;
				} else {
					// Includes the closing quote so that unescapeString sees a quoted field.
					endIndex++;
				}
				
			} else {
				endIndex = string.indexOf(',', fromIndex);
				
				if (endIndex == -1) {
					/* End of string */
					endIndex = stringLength;
				}
			}
			
			strings.add(unescapeString(string.substring(fromIndex, endIndex)));
			
			// Skips the separator; after a quoted field, the next character is taken to be the
			// comma.
			fromIndex = endIndex+1;			
		}
		
		/* If the last character was a comma, then the last string is blank */
		if ((stringLength > 0) && (string.charAt(stringLength-1) == ',')) {
			strings.add("");
		}
		
		} catch (IndexOutOfBoundsException e) {
			
		}
		
		// Fields gathered before an IndexOutOfBoundsException are still returned.
		return (String[]) strings.toArray(new String[0]);
	}
	
	
	/**
	 * a"b becomes "a""b": the quote at index 1 is doubled, the tail b is appended, and then the
	 * closing quote is added. A quote as the last character ends the loop with startIndex -1, so
	 * no tail is added.
	 */
	public static String escapeString(String string) {
		String escapedString = new String("\"");
		
		int lastIndex = 0;
		int index = 0;
		int startIndex = 0;
		
		index = string.indexOf('"');
		while (index > -1){
			escapedString += string.substring(startIndex, index) + "\"\"";
			if (index >= (string.length()-1)) {
				startIndex = lastIndex = -1;
				break;
			}
			
			startIndex = index+1;
			index = string.indexOf('"',startIndex);
		} 
				
		if ((startIndex > -1) && (string.length() > 0)) {
				escapedString += string.substring(startIndex);
		}
		
		escapedString += "\"";
		
		return escapedString;
	}
	
	/**
	 * Text that does not both start and end with a quote comes back unchanged, and a quoted string
	 * of two or fewer characters gives an empty string. Otherwise the outer quotes are dropped and
	 * each doubled quote is kept once, so "a""b" gives a"b.
	 */
	public static String unescapeString(String string) {
		
		String unescapedString = new String();
		
		int index = 0;
		int endofindex = 0;
		int startIndex = 0;
		
		if (!string.startsWith("\"") || !string.endsWith("\"")) {
			unescapedString = string;
		} else {
			/* Ok, we have something! Be sure it's not an empty string */
			if (string.length() <= 2) {
				return unescapedString;
			}
			
			String subString = string.substring(1, string.length()-1);

			index = subString.indexOf("\"\"");
			while (index > -1){
				
				endofindex = index + 1;
				
				unescapedString += subString.substring(startIndex, endofindex);
				
				if (endofindex >= (subString.length()-1)) {
					startIndex = endofindex = -1;
					break;
				}
				
				startIndex = endofindex+1;
				index = subString.indexOf("\"\"",startIndex);
			} 
					
			if ((startIndex > -1)) {
					unescapedString += subString.substring(startIndex);
			}
		}
		
		return unescapedString;
	}
	

}
