package com.ibm.voicetools.wvsjmx.v61;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WVSJMX61Plugin extends AbstractUIPlugin {
	//The shared instance.
	private static WVSJMX61Plugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public WVSJMX61Plugin() {
		super();
		// Set here, so getDefault returns null until the plugin is constructed.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("com.ibm.voicetools.wvsjmx.v51.WVSJMX51PluginResources");
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString returns every key unchanged.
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
	public static WVSJMX61Plugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// This throws NullPointerException if called before the plugin instance exists.
		ResourceBundle bundle= WVSJMX61Plugin.getDefault().getResourceBundle();
		try {
			// A missing key also falls back to the key itself.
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
