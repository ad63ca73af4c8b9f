/*
 * Looks up UI strings in one resource bundle that is loaded when the class initializes. A missing
 * key returns the key in exclamation marks, for example "!Status.pass!", instead of throwing.
 */
package com.ibm.voicetools.conversion.grammar;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.voicetools.conversion.grammar.GrammarConversionWizardResources";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
