/*
 * Looks up wizard strings in one resource bundle, which is loaded when the class initializes.
 */
package com.ibm.voicetools.conversion.audio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.voicetools.conversion.audio.AudioConversionWizardResources";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key doesn't throw; the key "x" comes back as "!x!".
			return '!' + key + '!';
		}
	}
}
