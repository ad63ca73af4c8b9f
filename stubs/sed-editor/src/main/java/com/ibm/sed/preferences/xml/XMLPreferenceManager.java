/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences.xml;

import com.ibm.sed.preferences.PreferenceManager;

import org.eclipse.core.runtime.Platform;

/** The XML editor's document preferences (editor state kept between sessions). */
public class XMLPreferenceManager extends PreferenceManager {
	private static XMLPreferenceManager instance;

	public static synchronized XMLPreferenceManager getInstance() {
		if (instance == null)
			instance = new XMLPreferenceManager();
		return instance;
	}

	public String getFilename() {
		if (fileName == null)
			fileName = Platform.getStateLocation(Platform.getBundle("com.ibm.sed.editor")).append("xmlprefs.xml").toOSString();
		return fileName;
	}
}
