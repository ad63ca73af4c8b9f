/*
 * Looks up localized strings in a fixed resource bundle loaded once at class initialization; a
 * missing key returns the key wrapped in '!', such as "!UserResponse.GoBackGrammar!", instead of
 * throwing.
 */
package com.ibm.voicetools.callflow.generation.vxml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.voicetools.callflow.generation.vxml.VXMLGenerationResources"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
