/*
 * Base for table exporters bound to a target path: a subclass takes column titles, then rows, then
 * is closed; escapeString quotes one cell.
 */
package com.ibm.voicetools.analysis.ui.tables;

import java.io.IOException;

public abstract class TableExporter {
	
	protected String targetFile;
	protected String[] columnTitles;
	
	protected TableExporter(String targetFile) {
		this.targetFile = targetFile;
	}
	
	public void setColumnTitles(String[] columnTitles) throws IOException{
		this.columnTitles = columnTitles;
	}
	
	public abstract void exportRow(String[] row) throws IOException;	
	public abstract void close();
	
	/**
	 * Wraps the input in double quotes and doubles each embedded quote, so a"b becomes "a""b"; a
	 * null input throws NullPointerException.
	 */
	public static String escapeString(String input) {
		
		String escapedString = new String();
		escapedString += "\"";
		
		for (int i = 0; i < input.length(); i++) {
			char currChar = input.charAt(i);			
			if (currChar == '"') {
				escapedString += "\"\"";
			}
			else {
				escapedString += currChar;
			}
		}
		
		escapedString += "\"";
		return escapedString;
	}
	
	
}
