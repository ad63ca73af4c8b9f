/*
 * Serves log files out of a jar archive. Setting the archive name reopens it and caches its entry
 * names in fileNames. getFile, exists and getFileName match a requested name as a suffix of those
 * cached names and take the first in archive order, while getFileNames and getTraceFileNames walk
 * the open archive's entries on each call. The static helpers order timestamped trace names by the
 * date parsed from them and put the current trace.log last.
 */
package com.ibm.voicetools.ide.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class CollectorDataSource extends LogDataSource {
	private String fileName;
	
	private String[] fileNames = new String[0];
	private JarFile jarFile = null;
	
	public CollectorDataSource(String fileName) {
		setJarFile(fileName);
	}
	
	public void setJarFile(String fileName) {
		this.fileName = fileName;
		loadJarFile();		
	}
	
	/**
	 * Closes any archive already open before opening the new one. A missing file leaves jarFile
	 * null and fileNames empty, and any exception is printed and swallowed.
	 */
	private void loadJarFile() {
		try {
			if (jarFile != null) {
				jarFile.close();
				jarFile = null;
			}
			File keyFile = new File(fileName);
			Vector fileData = new Vector();
			fileNames = new String[0];

			if (keyFile.exists()) {
				jarFile = new JarFile(new File(fileName));

				for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
					JarEntry ent = (JarEntry) e.nextElement();
					fileData.add(ent.getName());
				}

				fileNames = (String[]) fileData.toArray(new String[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public String[] getFileNames() {
		TreeSet names = new TreeSet();
		
		if (jarFile == null) {
			return new String[0];
		}
		
		for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
			JarEntry ent = (JarEntry) e.nextElement();
			names.add(ent.getName());
		}
		
		return (String[]) names.toArray(new String[0]);
	}
	
	public String[] getTraceFileNames() {
		TreeSet names = new TreeSet();
		
		String currentTraceFile = "";
		
		if (jarFile == null) {
			return new String[0];
		}
		
		for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
			JarEntry ent = (JarEntry) e.nextElement();
			String name = ent.getName();
			
			// Keeps only entries under either server folder whose path holds trace.log or trace_.
			// The last such entry ending in trace.log becomes the current log, which currentLast
			// moves to the end of the sorted list.
			if ((name.indexOf("server1/trace.log") >= 0) ||
			(name.indexOf("server1/trace_") >= 0)) {
				if (name.endsWith("trace.log")) {
					currentTraceFile = name;
				}
				
				names.add(name);
			}
			
			if ((name.indexOf("IBMVoiceServer/trace.log") >= 0) ||
			(name.indexOf("IBMVoiceServer/trace_") >= 0)) {
				if (name.endsWith("trace.log")) {
					currentTraceFile = name;
				}
				
				names.add(name);
			}			
		}
		
		return currentLast(names, currentTraceFile);
	}
	
	/**
	 * Matching is by suffix, so asking for trace.log returns whichever entry ending in trace.log
	 * comes first in the archive. Returns null when nothing matches.
	 */
	public InputStream getFile(String fileName) throws IOException {
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i].endsWith(fileName)) {
				ZipEntry entry = jarFile.getEntry(fileNames[i]);

				return jarFile.getInputStream(entry);
			}
		}

		return null;
	}
	
	public boolean exists(String fileName) {
		if (jarFile == null) {
			return false;
		}
		
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i].endsWith(fileName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A close failure is ignored, and jarFile keeps its reference.
	 */
	public void close() {
		if (jarFile == null) {
			return;
		}
		
		try {
			jarFile.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Names ending in trace.log are set aside and appended last. Every other name is keyed by its
	 * parsed date in a TreeMap, so those come out oldest first, and two names with the same
	 * timestamp keep only the later one.
	 */
	public static String[] getSortedFiles(String[] fileNames) {
		TreeMap dateToFile = new TreeMap();
		String currentTraceLog = null;
		for (int i = 0; i < fileNames.length; i++) {
			String name = fileNames[i];
			if (name.endsWith("trace.log")) {
				currentTraceLog = name;
				continue;
			}

			Date d = getDateFromTraceFile(name);
			dateToFile.put(d, name);
		}

		Vector sortedFileList = new Vector();
		for (Iterator i = dateToFile.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			sortedFileList.add(dateToFile.get(key).toString());
			System.out.println(key.toString() + ":\t\t"+ dateToFile.get(key).toString());
		}
		// If no trace.log was seen, this appends null.
		sortedFileList.add(currentTraceLog);

		String[] finalList = (String[]) sortedFileList.toArray(new String[0]);

		return finalList;
	}
	
	/**
	 * Reads the text between trace_ and the next underscore as yy.MM.dd and the rest up to .log as
	 * HH.mm.ss, so trace_01.02.03_04.05.06.log gives year 01, month 02, day 03 at 04:05:06.
	 * Returns null when there is no trace_ or the text does not parse.
	 */
	public static Date getDateFromTraceFile(String fileName) {
		String fileNameCopy = fileName;
		int index = fileName.indexOf("trace_");
		if (index != -1) {
			fileNameCopy = fileNameCopy.substring(index + "trace_".length());
			String dateString = fileNameCopy.substring(0, fileNameCopy.indexOf("_"));

			fileNameCopy = fileNameCopy.substring(fileNameCopy.indexOf("_") + 1);

			String timeString = fileNameCopy.substring(0, fileNameCopy
					.indexOf(".log"));

			String dateTimeString = dateString + " " + timeString;

			SimpleDateFormat dateFormatter = new SimpleDateFormat("yy.MM.dd HH.mm.ss");
			Date traceFileDate = dateFormatter.parse(dateTimeString, new ParsePosition(0));

			System.out.println(traceFileDate);

			return traceFileDate;
		}
		return null;
	
	}
	
	public static void main(String[] args) {
		try {
			CollectorDataSource ds = new CollectorDataSource("c:\\tmp\\test.jar");
			
			String[] traceFileNames = ds.getTraceFileNames();
			String[] audioFileNames = ds.getAudioFileNames();
			
			for (int i=0; i<traceFileNames.length; i++) {
				System.out.println("Trace file: " + traceFileNames[i]);
			}
			
			for (int i=0; i<audioFileNames.length; i++) {
				System.out.println("Audio file: " + audioFileNames[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the matching entry to a fixed local path, overwriting that file, and returns the
	 * path. Returns null if no entry matches.
	 */
	public String getFileName(String fileName) throws IOException {
		
		if (!exists(fileName)) {
			return null;
		}
		
		String newFileName = "c:\\foobar";
		
		FileOutputStream fos = new FileOutputStream(newFileName);
		InputStream fis = null;
		try {
			fis = getFile(fileName);
			
			byte[] buffer = new byte[2048];
			int bytesRead = 0;
			
			while ( (bytesRead = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, bytesRead);
			}
		} finally {
			// The inner finally closes the entry stream even if closing the output fails.
			try {
				fos.close();
			} finally {
				if (fis != null) {
					fis.close();
				}
			}
		}
		
		return newFileName;
	}
}
