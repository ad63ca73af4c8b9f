/*
 * Looks up display strings by key in a resource bundle loaded once at class initialization, so
 * each lookup only reads that bundle.
 */
package com.ibm.voicetools.conversion.vxml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.voicetools.conversion.vxml.VXMLConversionWizardResources";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// Do not instantiate
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields marked text, not an exception: "Status.pass" absent gives
			// "!Status.pass!".
			return '!' + key + '!';
		}
	}
}
