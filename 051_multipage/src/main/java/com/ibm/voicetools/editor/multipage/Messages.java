package com.ibm.voicetools.editor.multipage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to messages for this plug-in. This wraps property files in translated 
 * languages into a bundle we can load and query.
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.voicetools.editor.multipage.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks instead of throwing; for
			// example, key "Foo" gives "!Foo!".
			return '!' + key + '!';
		}
	}
}
