package com.ibm.voicetools.grammar.synchronizer;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class GrammarSynchronizerPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static GrammarSynchronizerPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public GrammarSynchronizerPlugin() {
		// The static shared instance is set here, so getDefault() returns null until the platform
		// has built this plugin.
		super();
		plugin = this;
		try {
			// A missing bundle is allowed. It leaves resourceBundle null, and getResourceString
			// then hands back the key itself.
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.grammar.synchronizer.GrammarSynchronizerPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static GrammarSynchronizerPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// This throws NullPointerException if it is called before the constructor has run, because
		// getDefault() is still null then.
		ResourceBundle bundle = GrammarSynchronizerPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
}
