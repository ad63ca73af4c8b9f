/*
 * Loads the messages bundle once at class initialization and returns localized strings; a missing
 * key comes back wrapped in exclamation marks, so key Foo yields !Foo!.
 */
package com.ibm.voicetools.grammar.graphical;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages 
{
	private static final String BUNDLE_NAME = "com.ibm.voicetools.grammar.graphical.messages"; //$NON-NLS-1$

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
