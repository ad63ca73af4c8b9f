package com.ibm.voicetools.debug.vxml.model;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class VoiceXMLDebugModelMessages {
	private static final String RESOURCE_BUNDLE= "com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelMessages";//$NON-NLS-1$

	/**
	 * Loaded once at class initialization; a missing bundle makes the class fail to load.
	 */
	private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private VoiceXMLDebugModelMessages() {
	}
	/**
	 * Gets a string from the resource bundle
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields a marked string instead of an exception, e.g. key "title" gives
			// "!title!", so gaps show in the text.
			return "!" + key + "!";//$NON-NLS-2$ //$NON-NLS-1$
		}
	}
	
	public static String getFormattedString(String key, String arg) {
		return getFormattedString(key, new String[] { arg });
	}
	
	/**
	 * Gets a string from the resource bundle and formats it with the argument
	 */
	public static String getFormattedString(String key, Object[] args) {
		// The fallback string is formatted too, so a missing key still returns a value.
		return MessageFormat.format(getString(key), args);
	}
}
