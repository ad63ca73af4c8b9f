/*
 * Writes a table as comma-separated text to a file opened at construction: titles and rows each
 * become one line of quoted cells, and close flushes the buffered output.
 */
package com.ibm.voicetools.analysis.ui.tables;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class TableExporterCSV extends TableExporter{
	
	private BufferedWriter bw;
	
	public TableExporterCSV(String targetFile) throws IOException{
		
		super(targetFile);
		// FileWriter overwrites any existing file, and an IOException here means no exporter is
		// created.
		bw = new BufferedWriter(new FileWriter(targetFile));			
	}	
	
	public void exportRow(String[] row) throws IOException{
		
		for(int i = 0; i < row.length; i++){
			
			String currEntry = escapeString(row[i]);
				
			bw.write(currEntry);
			
			// Commas go only between cells, so an empty row yields a bare line break.
			if(i != row.length - 1){			
				bw.write(",");
			}
		}
		
		bw.newLine();
	}
	
	public void setColumnTitles(String[] columnTitles) throws IOException{
		
		for(int i = 0; i < columnTitles.length; i++){
			
			String currEntry = escapeString(columnTitles[i]);
			bw.write(currEntry);
			
			if(i != columnTitles.length - 1){
				bw.write(",");
			}
		}
		
		bw.newLine();
	}
	
	/**
	 * Closing flushes buffered rows. A failure is rethrown as an unchecked exception.
	 */
	public void close(){
		if(bw != null){
			try{
				bw.close();
			}
			catch(IOException exception){
				throw new RuntimeException(exception);
			}
		}
	}

}
