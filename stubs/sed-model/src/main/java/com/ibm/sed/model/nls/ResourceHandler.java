/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Strings of the model plug-in (com.ibm.sed.model.nls.ModelResources). */
public class ResourceHandler {
	private static ResourceBundle bundle;

	public static ResourceBundle getResourceBundle() {
		if (bundle == null)
			bundle = ResourceBundle.getBundle("com.ibm.sed.model.nls.ModelResources");
		return bundle;
	}

	public static String getString(String key) {
		try {
			return getResourceBundle().getString(key);
		} catch (MissingResourceException e) {
			return "!" + key + "!";
		}
	}

	public static String getString(String key, Object[] args) {
		return MessageFormat.format(getString(key), args);
	}
}
