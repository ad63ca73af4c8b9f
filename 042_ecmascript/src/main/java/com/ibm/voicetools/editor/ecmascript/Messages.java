/*
 * Looks up UI strings in the messages bundle, which is loaded once when the class initializes. A
 * missing key comes back wrapped in exclamation marks, so Foo gives !Foo!.
 */
package com.ibm.voicetools.editor.ecmascript;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.voicetools.editor.ecmascript.messages"; //$NON-NLS-1$
	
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
