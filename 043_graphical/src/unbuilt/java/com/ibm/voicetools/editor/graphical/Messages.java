package com.ibm.voicetools.editor.graphical;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message text resources accessor for generic graphical editor.
 * 
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.voicetools.editor.graphical.messages";

	/**
	 * The bundle is loaded once, when the class is first used. If the bundle is missing, getBundle
	 * throws and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}
	
	/**
	 * Gets the text associated with the given key, out of the loaded
	 * resources.
	 * 
	 * @param key The text key
	 * @return The text associated with the given key, or if not found, the key
	 * reference used to locate the missing text; will never be <code>null</code>
	 * and normally will not be a zero length text value.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Adding a char to a String joins them as text, so a missing key "title" comes back as
			// "!title!". A null key is not caught here.
			return '!' + key + '!';
		}
	}
}
