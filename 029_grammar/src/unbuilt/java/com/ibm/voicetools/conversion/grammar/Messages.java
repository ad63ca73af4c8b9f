package com.ibm.voicetools.conversion.grammar;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class represents the resource bundle for the Grammar Conversion plugin.
 */
public class Messages {

	/** The resource bundle name */
	private static final String BUNDLE_NAME = "com.ibm.voicetools.conversion.grammar.GrammarConversionWizardResources";

	/** The property resource bundle */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Not meant to be instantiated.
	 */
	private Messages() {
		super();
	}

	/**
	 * Get the string that corresponds to the given key.
	 * 
	 * @param key the key
	 * @return string the string
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!' instead of throwing, so an unlocalized
			// string still shows up in the UI.
			return '!' + key + '!';
		}
	}

}
