package com.ibm.voicetools.debug.vxml.runtime;

import com.ibm.jvm.io.LocalizedInputStream;
import com.ibm.jvm.io.LocalizedOutputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Keeps the raw bytes of the last load so that store can replay the original text, replacing only
 * values and keeping comments and line order. store needs a prior load, because propBytes stays
 * null until then.
 */
public class Properties extends java.util.Properties {
	private boolean fModified = false;
	private byte[] propBytes = null;		// copy of all file contents

	public synchronized java.lang.Object setProperty(String name, String value) {
		String oldValue = super.getProperty(name);
		Object answer = super.setProperty(name, value);
		
		// The dirty flag is set only when the value actually changes, so rewriting an identical
		// value leaves it clean.
		if ((value != null && !value.equals(oldValue)) || (value == null && oldValue != null)) {
			fModified = true;
		}
		return answer;
	}

	public Properties() {
		super();
		fModified = false;
	}

	public Properties(java.util.Properties properties) {
		super(properties);
	}

	public boolean isDirty()
	{
		return fModified;
	}
	/**
	 * Load the specified properties.
	 * 
	 * @param InputStream the stream containing the properties to load.
	 */
	public synchronized void load(InputStream inStream) throws IOException {
		// save all file content as it was loaded
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int b;
		do {
			b = inStream.read();
			if (b != -1)
				baos.write(b);
		} while (b != -1);
		// The caller's stream is always closed here.
		inStream.close();
		propBytes = baos.toByteArray();
		baos.close();
		// now load the properties
		InputStream is = getInputStream();
		super.load(is);
		is.close();
		fModified = false;
	}
	
	private InputStream getInputStream() {
		return new ByteArrayInputStream(propBytes);
	}
	
	/**
	 * Store the specified properties.
	 * This method will only write properties values. All exisiting comments and
	 * properties order will be preserved including new properties (appended).
	 * 
	 * @param OutputStream, the stream that will receive the write.
	 * @param String, optional comment written as the first line
	 */
	public synchronized void store(OutputStream out, String comments) throws IOException {
		InputStream in = LocalizedInputStream.localize(getInputStream());
		LocalizedInputStream.dontUnwrap(in);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "8859_1"));
		OutputStream os = LocalizedOutputStream.localize(out);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "8859_1"));
		
		if (comments != null) {
			writer.write("#" + (new Date().toString()) + " - " + comments); //$NON-NLS-1$
			writer.newLine();
		}

		HashMap propData = getPropertiesMap();
		String line;
		// As in load, '=', ':' and white space end a key. For example, "a = 1" gives the key "a",
		// and leading white space is copied out before it.
		String keyDelims = "=: \t\r\n\f";	
		boolean continued = false;
		while ((line = reader.readLine()) != null) {
			// A line that ends in an odd number of backslashes continues on the next one. The
			// whole value is written on its first line, so the lines that continue it are dropped.
			boolean skip = continued;
			int end = line.length();
			while (end > 0 && line.charAt(end - 1) == '\\')
				end--;
			continued = (line.length() - end) % 2 == 1;
			if (skip)
				continue;
			if (line.length() == 0) {
				writer.newLine();
				continue;
			}
			// check for comments
			if (new String(line).trim().startsWith("#") || new String(line).trim().startsWith("!")) {
				continued = false;
				writer.write(line);
				writer.newLine();
				continue;
			}
			// Check for key
			StringTokenizer tokenizer = new StringTokenizer(line, keyDelims, true);
			String key = null;
	        while (tokenizer.hasMoreTokens()) {
	        	key = tokenizer.nextToken();
	        	// get past any leading delimiters
				if (key.length() == 1 && keyDelims.indexOf(key) >= 0) {
					writer.write(key);
					continue;
				}
				// The value is read from the table, so a key appearing twice in the file gets its
				// value at every occurrence. Keys left in propData afterwards are the new ones.
				propData.remove(key);
				String value = (String)get(key);
				// Found key
				writer.write(key);
				writer.write("=");
				// A key in the file but no longer held is still written, with an empty value.
				if (value != null) {
					writer.write(escapeValue(value));
				}
				break;
	        }
			writer.newLine();
		}
		
		// Check for new properties remaining
		Object [] keys = propData.keySet().toArray();
		// New keys are appended in HashMap iteration order, which is unspecified.
		for (int i=0; i<keys.length; i++) {
			// Found a new one, save it
			writer.write((String)keys[i]);
			writer.write("=");
			String value = (String)propData.remove((String)keys[i]);
			writer.write(escapeValue(value));
			writer.newLine();
		}
		// Flushed but not closed; the caller owns out.
		writer.flush();
	}

	private static String escapeValue(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c > 0x7e) {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * keys() gives only this table's own entries, never defaults.
	 */
	public HashMap getPropertiesMap() {
		HashMap map = new HashMap(100);
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			map.put(key, (String)get(key));
		}
		return map;
	}
}
