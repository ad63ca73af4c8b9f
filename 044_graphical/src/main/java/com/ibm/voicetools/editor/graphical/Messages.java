/*
 * Looks up localized strings by key in one bundle, loaded once when the class initializes; a key
 * the bundle lacks comes back wrapped in exclamation marks, so key "a" gives "!a!".
 */
package com.ibm.voicetools.editor.graphical;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to get NLSed messages.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.voicetools.editor.graphical.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
