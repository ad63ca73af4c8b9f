/*
 * Looks up display strings by key in one resource bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.voicetools.editor.multipage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is for NLS support
 *
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.voicetools.editor.multipage.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as "A.B" returns "!A.B!" instead of throwing, so callers always
			// get a string.
			return '!' + key + '!';
		}
	}
}
