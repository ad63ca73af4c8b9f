package com.ibm.voicetools.grammar;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The GrammarPlugin class is the grammar plugin, holding its instance and
 * its string resources.
 * 
 */
public class GrammarPlugin extends AbstractUIPlugin {

	/**
	 * Grammar Plug-in.
	 */
	private static GrammarPlugin instance;
	
	/**
	 * The String Resource Bundle.
	 */
	private static ResourceBundle fgResourceBundle;
	static {
		try {
			// If the bundle is missing it stays null and getResourceString returns "!key!" for
			// every key.
			fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.grammar.BNFCompilerPluginResources");
		} catch (MissingResourceException localMissingResourceException) {
			fgResourceBundle = null;
		}
	}
	
	public GrammarPlugin() {
		// Set when the platform creates the plug-in; getInstance returns null before that.
		instance = this;
	}
	
	public static GrammarPlugin getInstance() {
		return instance;
	}
	
	/**
	 * Get the String Bundle.
	 *
	 * @return the String Bundle containing all the strings for different locales.
	 */
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
	
	/**
	 * Get the locale specific String based on the key.
	 * 
	 * @param key the key to return a value for.
	 * @return the locale specific string or the key if that key does not exist.
	 */
	public static String getResourceString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException localMissingResourceException) {
			// A key absent from the bundle comes back unchanged.
			return key;
		} catch (NullPointerException localNullPointerException) {
		}
		return '!' + key + '!';
	}


}
