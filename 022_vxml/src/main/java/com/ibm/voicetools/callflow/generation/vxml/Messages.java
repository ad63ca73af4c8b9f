/*
 * Looks up strings in the VXML generation resource bundle, loaded once with the class; a missing
 * key comes back wrapped in exclamation marks instead of throwing, e.g. !Label.GlobalGrammar!.
 */
package com.ibm.voicetools.callflow.generation.vxml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.voicetools.callflow.generation.vxml.VXMLGenerationResources";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {

		try
		{
			return RESOURCE_BUNDLE.getString(key);			
		}
		catch(MissingResourceException m)
		{
			return '!' + key + '!';
		}
	}
}
