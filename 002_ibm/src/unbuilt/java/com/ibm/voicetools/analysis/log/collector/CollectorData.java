/*
 * Serves log files packed in a jar archive: setJarFile opens the archive and snapshots its entry
 * names, which exists and getFile match by suffix, while getFileNames and getTraceFileNames rescan
 * the open archive and return sorted names. The archive stays open until close or the next
 * setJarFile, so setJarFile must come first; until then every lookup finds nothing.
 */
package com.ibm.voicetools.analysis.log.collector;

import com.ibm.voicetools.analysis.log.LogDataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class CollectorData extends LogDataSource {

	private String fileName;
	/**
	 * Entry names in archive order, captured at load time; starting empty lets lookups run before
	 * any archive is set.
	 */
	private String[] fileNames = new String[0];
	private JarFile jarFile = null;
	
	public void setJarFile(String jarFile) {
		fileName = jarFile;
		loadJarFile();
		
	}

	/**
	 * Closing the previous archive first keeps repeated setJarFile calls from leaving handles
	 * open. A missing file leaves jarFile null and fileNames empty; an IOException is printed, not
	 * thrown.
	 */
	private void loadJarFile() {
		try {
			if (jarFile != null) {
				jarFile.close();
				jarFile = null;
			}
			if (new File(fileName).exists()) {
				jarFile = new JarFile(new File(fileName));
			}
			
			Vector vec = new Vector();
			fileNames = new String[0];
			if (jarFile == null) {
				return;
			}
			
			Enumeration e = jarFile.entries();
			while(e.hasMoreElements()) {
				vec.add(((JarEntry)e.nextElement()).getName());
			}
			fileNames = (String[]) vec.toArray(new String[0]);
					
		} catch (IOException e) {
			e.printStackTrace();		
		}	
			
	}
	
	public String[] getFileNames() {
		TreeSet og = new TreeSet();					
		if (jarFile == null) {
			return new String[0];
		}		
		Enumeration e = jarFile.entries();
		while(e.hasMoreElements()) {
			og.add(((JarEntry)e.nextElement()).getName());
		}
		return (String[]) og.toArray(new String[0]);		
	}

	
	public String[] getTraceFileNames() {
		TreeSet og = new TreeSet();
		String mainFile = "";
		if (jarFile == null) {
			return new String[0];
		}		
		Enumeration e = jarFile.entries();
		while(e.hasMoreElements()) {
			//add the latest trace.log file as the last entry on the list
			String name = ((JarEntry)e.nextElement()).getName();
			// Keeps server1 entries named trace.log or starting with trace_; the last one in
			// archive order ending in trace.log becomes mainFile.
			if (name.indexOf("server1/trace.log") >= 0
					|| name.indexOf("server1/trace_") >= 0) {
				if (name.endsWith("trace.log"))
					mainFile = name;
				og.add(name);
			}
		}
		// Sorting puts server1/trace.log ahead of its trace_ siblings, since '.' sorts before '_',
		// hence the reorder below.
		String[] tnames = (String[]) og.toArray(new String[0]);
		if (mainFile.length() == 0) {
			return tnames;
		}
		//must reorder the list of trace file names
		String[] names = new String[tnames.length];
		// The main file goes last. For example, {trace.log, trace_1.log} becomes
		// [trace_1.log, trace.log].
		int j = 0;
		for (int i = 0 ; i < tnames.length ; i ++) {
			if (!tnames[i].equals(mainFile)) {
				names[j++] = tnames[i];
			}
		}
		// The loop filled only the first length-1 slots, leaving the last free for the main file.
		names[tnames.length-1] = mainFile;
		
		return names;		
	}
	
	
	public InputStream getFile(String name) throws IOException {
		// Returns the first snapshot entry whose name ends with the given one, or null when none
		// does.
		for (int i=0;i<fileNames.length;i++) {
			if (fileNames[i].endsWith(name)) {
				ZipEntry ze = jarFile.getEntry(fileNames[i]);
				return jarFile.getInputStream(ze);				
			}
		}		
		return null;
	}

	
	public boolean exists(String name) {
		if (jarFile == null) {
			return false;
		}
		for (int i=0;i<fileNames.length;i++) {
			if (fileNames[i].endsWith(name)) {
				return true;			
			}
		}
		return false;
	}

	public void close() {
		if (jarFile == null) {
			return;
		}		
		try {
			jarFile.close();
		} catch (IOException e) {
		}
	}

	
	public static void main(String[] argv) {
		try {
			CollectorData ld = new CollectorData();
			ld.setJarFile("c:\\tmp\\test.jar");
			String[] traceFileNames = ld.getTraceFileNames();
			String[] audioFileNames = ld.getAudioFileNames();
			for (int i=0;i<traceFileNames.length;i++) {
				System.out.println("Trace file: " + traceFileNames[i]);
			}	
			for (int i=0;i<audioFileNames.length;i++) {
				System.out.println("Audio file: " + audioFileNames[i]);
			}		
		
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
