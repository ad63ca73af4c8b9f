package com.ibm.voicetools.callflow.generation.voiceportlet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.voicetools.callflow.generation.voiceportlet.VoicePortletGenerationResources";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * @param key - this is the key to the resources bundle
	 * @return String
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in '!' marks instead of throwing, so the gap shows
			// in the text.
			return '!' + key + '!';
		}
	}
}
