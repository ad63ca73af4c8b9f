package com.ibm.voicetools.conversion.audio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** 
 * This class is used to read message and error mesages
 * used by the <code>AudioConversionWizard</code> from
 * a property files AudioConversionWizardResources_?.properties
 * 
 */
public class Messages {

	/**
	 * Resource bundle base name; the locale-specific properties file is chosen by
	 * ResourceBundle.getBundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.voicetools.conversion.audio.AudioConversionWizardResources"; //$NON-NLS-1$

	/**
	 * Loaded once when the class is initialised; if the bundle cannot be found, getBundle throws
	 * and the class fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE
		= ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Get a string from the properties files based on
	 * an input key.
	 *
	 * @param key	String used to index into the properties file
	 *
	 * @return	String that matches key in properties file, or ! + key + ! if key is invalid
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g. "!Foo!", so lookups
			// never return null.
			return '!' + key + '!';
		}
	}
}
