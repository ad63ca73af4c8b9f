package com.ibm.voicetools.ide.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

/**
 * Common view over a log collection. Names from getFileNames are the keys accepted by exists,
 * getFile and getFileName.
 */
public abstract class LogDataSource {
	
	public abstract boolean exists(String fileName);
	public abstract InputStream getFile(String fileName) throws IOException;
	public abstract String getFileName(String fileName) throws IOException;
	
	public abstract String[] getFileNames();
	
	public abstract void close();
	
	/**
	 * Any name containing trace.log or trace_ counts, at any depth. The TreeSet sorts names
	 * lexically and drops duplicates.
	 */
	public String[] getTraceFileNames() {
		
		String currentTraceFile = "";
		TreeSet traceFiles = new TreeSet();
		
		String[] fileNames = this.getFileNames();
				
		for (int i=0; i<fileNames.length; i++) {
			String name = fileNames[i];
			
			if ((name.indexOf("trace.log") >= 0) || (name.indexOf("trace_") >= 0)) {
				if (name.endsWith("trace.log")) {
					currentTraceFile = name;
				}
				
				traceFiles.add(name);
			}
		}
		
		String[] sortedFileNames = (String[]) traceFiles.toArray(new String[0]);
		
		/* OK, make sure the current 'trace.log' is listed last */
		if (currentTraceFile.length() == 0) {
			return sortedFileNames;
		}
		
		String[] newFileNames = new String[sortedFileNames.length];
		int j = 0;
		for (int i=0; i<sortedFileNames.length; i++) {
			if (!sortedFileNames[i].equals(currentTraceFile)) {
				newFileNames[j++] = sortedFileNames[i];
			}
		}
		newFileNames[sortedFileNames.length-1] = currentTraceFile;
		
		return newFileNames;
	}
	
	/**
	 * The ".pcm" suffix test is case-sensitive. The result is sorted.
	 */
	public String[] getAudioFileNames() {
		
		TreeSet audioFiles = new TreeSet();
		
		String[] fileNames = this.getFileNames();
				
		for (int i=0; i<fileNames.length; i++) {
			String name = fileNames[i];
			
			if (name.endsWith(".pcm")) {
				audioFiles.add(name);
			}
		}
		
		return (String[]) audioFiles.toArray(new String[0]);
		
	}
	
}
