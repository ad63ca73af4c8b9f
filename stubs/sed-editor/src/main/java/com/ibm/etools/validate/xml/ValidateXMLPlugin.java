/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate.xml;

import com.ibm.etools.b2b.util.UIResourcePlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Strings of the XML validation (com.ibm.etools.validate.xml.ValidateXMLResources). */
public class ValidateXMLPlugin implements UIResourcePlugin {
	private static final ValidateXMLPlugin instance = new ValidateXMLPlugin();

	public static ValidateXMLPlugin getInstance() {
		return instance;
	}

	public String getString(String key) {
		try {
			return ResourceBundle.getBundle("com.ibm.etools.validate.xml.ValidateXMLResources").getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
