package com.ibm.voicetools.grammar.testtool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The grammar test tool plug-in: its instance and its strings.
 */
public class GrammarTestToolPlugin extends AbstractUIPlugin {

	private static GrammarTestToolPlugin instance;

	private static ResourceBundle fgResourceBundle;
	static {
		try {
			fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.grammar.testtool.GrammarTestToolPluginResources");
		} catch (MissingResourceException e) {
			fgResourceBundle = null;
		}
	}

	public GrammarTestToolPlugin() {
		instance = this;
	}

	public static GrammarTestToolPlugin getInstance() {
		return instance;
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
