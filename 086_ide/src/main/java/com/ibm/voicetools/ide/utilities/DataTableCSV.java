/*
 * Writes rows as UTF-8 comma-separated lines to targetFile, which the constructor opens for
 * writing. Each field is wrapped by escapeString unless setEscape(false) is called, and close
 * flushes and closes the writer.
 */
package com.ibm.voicetools.ide.utilities;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class DataTableCSV extends DataTable {
	private BufferedWriter out;
	private boolean doEscapeStrings = true;
	
	public DataTableCSV(String targetFile) throws IOException {
		super(targetFile);
		
		FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
		out = new BufferedWriter(outputStreamWriter);
	}
	
	public void exportRow(String[] rowEntries) throws IOException {
		for (int i=0; i<rowEntries.length; i++) {
			String encodedString = rowEntries[i];
			if (doEscapeStrings) {
				encodedString = escapeString(encodedString);
			}
			out.write(encodedString);
			// Commas go only between fields, so a row of n fields gets n-1 of them.
			if (i != (rowEntries.length -1))
				out.write(",");
		}
		
		out.newLine();
	}
	
	public void setColumnTitles(String[] columnTitles) throws IOException {
		// Writes the titles as a header line without storing them. The loop starts at 1, so the
		// first title is left out.
		for (int i=1; i<columnTitles.length; i++) {
			String encodedString = columnTitles[i];
			if (doEscapeStrings) {
				encodedString = escapeString(encodedString);
			}
			out.write(encodedString);
			if (i != (columnTitles.length -1))
				out.write(",");
		}
		
		out.newLine();
	}
	
	public void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setEscape(boolean doEscapeStrings) {
		this.doEscapeStrings = doEscapeStrings;
	}
}
