/*
 * Base for sources of server log files. Subclasses supply existence checks, streams, local paths
 * and the full name list. The shared methods filter that list into sorted sets of trace logs and
 * .pcm audio files.
 */
package com.ibm.voicetools.ide.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

public abstract class LogDataSource {
	
	public abstract boolean exists(String fileName);
	public abstract InputStream getFile(String fileName) throws IOException;
	public abstract String getFileName(String fileName) throws IOException;
	
	public abstract String[] getFileNames();
	
	public abstract void close();
	
	public String[] getTraceFileNames() {
		
		String currentTraceFile = "";
		TreeSet traceFiles = new TreeSet();
		
		String[] fileNames = this.getFileNames();
				
		for (int i=0; i<fileNames.length; i++) {
			String name = fileNames[i];
			
			// A name counts as a trace log if trace.log or trace_ appears anywhere in it. The last
			// one ending in trace.log, in listing order, is the current log.
			if ((name.indexOf("trace.log") >= 0) || (name.indexOf("trace_") >= 0)) {
				if (name.endsWith("trace.log")) {
					currentTraceFile = name;
				}
				
				traceFiles.add(name);
			}
		}
		
		return currentLast(traceFiles, currentTraceFile);
	}
	
	/* The sorted names with the current 'trace.log', unless it is empty, moved to the end */
	protected static String[] currentLast(TreeSet names, String current) {
		if (current.length() == 0) {
			return (String[]) names.toArray(new String[0]);
		}
		
		names.remove(current);
		// The array has one spare slot, which is filled with current. For example, sorted
		// {a/trace.log, a/trace_1.log} with current a/trace.log gives [a/trace_1.log,
		// a/trace.log].
		String[] newFileNames = (String[]) names.toArray(new String[names.size() + 1]);
		newFileNames[names.size()] = current;
		
		return newFileNames;
	}
	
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
