/*
 * Implements ILogger by printing message texts looked up in a properties table loaded from the
 * classpath. The constructor loads the table once, and the log, msg and getLogMessage methods then
 * read it by key. A missing key yields null, which string concatenation prints as the text "null".
 * All output goes to standard output, and each msg variant silently drops any exception raised
 * while building its line.
 */
package com.ibm.voice.server.common.log;

import com.ibm.voice.server.pt.ILogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class LoggerObj implements ILogger {
	Properties props = null;
	public static final String ptTable = "com/ibm/voice/server/common/log/pt.properties";
	private static final Class thisClass = LoggerObj.class;

	public LoggerObj() {

		props = new Properties();
		String filename = ptTable;

		InputStream in = null;
		try {
			in = thisClass.getClassLoader().getResourceAsStream(filename);
			// A missing resource throws an unchecked RuntimeException, which the IOException
			// handlers below do not catch, so construction fails.
			if(in == null){
			throw new RuntimeException();
			}
			props.load(in);
			in.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	public void log(String pt) {
		// The three keys are fixed, so the printed lines are the same whatever value is passed.
		String str1 = props.getProperty("CWVPT0006E");
		String str2 = props.getProperty("CWVPT0002E.explanation");
		String str3 = props.getProperty("CWVPT0002E.useraction");
		System.out.println(str1);
		System.out.println(str2);
		System.out.println(str3);
	}

	public void msg(Object client, long traceLevel, String prefix, String key,
			String message) {
		try {
			String str = props.getProperty(message);
			System.out.println("1>>>>" + str + key + key);
		} catch (Exception e) {
		}
	}

	public void msg(Object client, long traceLevel, String prefix, String key,
			String message, String trailer) {
		try {
			String str = props.getProperty(message);
			System.out.println("2>>>>" + str + ":" + prefix + key + trailer);
		} catch (Exception e) {

		}
	}

	public void msg(Object client, long traceLevel, String prefix, String key,
			String message, String middle, String trailer) {
		try {
			String str = props.getProperty(message);
			System.out.println("3>>>>" + str + ": " + key + middle + ": "
					+ trailer);
		} catch (Exception e) {

		}
	}

	public void msg(Object client, long traceLevel, String prefix, String key,
			String message, String[] tags) {
		try {
			String str = props.getProperty(message);
			System.out.println("4>>>>" + str + prefix + "," + key + ","
					+ message);
			// A null tags array throws here after the header line is printed, and the catch below
			// drops it silently.
			for (int i = 0; i < tags.length; i++) {
				System.out.println("Argument " + i + ":" + tags[i]);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Always returns exactly three entries in this order: the text, the explanation and the user
	 * action for id. An entry is null when its key is absent.
	 */
	public ArrayList getLogMessage(String id) {
		ArrayList<String> arrStr = new ArrayList<String>();
		String str1 = props.getProperty(id);
		String str2 = props.getProperty(id + ".explanation");
		String str3 = props.getProperty(id + ".useraction");
		arrStr.add(str1);
		arrStr.add(str2);
		arrStr.add(str3);
		return arrStr;
	}

}
