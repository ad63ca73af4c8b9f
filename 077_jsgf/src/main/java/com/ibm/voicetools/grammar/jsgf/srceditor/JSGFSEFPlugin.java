package com.ibm.voicetools.grammar.jsgf.srceditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The JSGF grammar editor plug-in: its instance, its preference store (the editor colors) and its strings.
 */
public class JSGFSEFPlugin extends AbstractUIPlugin {

	private static JSGFSEFPlugin instance;

	private static ResourceBundle fgResourceBundle;

	public JSGFSEFPlugin() {
		instance = this;
		try {
			fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.grammar.jsgf.srceditor.JSGFSEFPluginResources");
		} catch (MissingResourceException x) {
			fgResourceBundle = null;
		}
	}

	public static JSGFSEFPlugin getInstance() {
		return instance;
	}

	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}

	/**
	 * The string of the key; the key itself when missing, "!key!" when the bundle is.
	 */
	public static String getResourceString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		} catch (NullPointerException e) {
			return "!" + key + "!";
		}
	}
}
