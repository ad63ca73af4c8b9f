package com.ibm.voicetools.editor.multipage.srgxml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class GrammarBuilderPlugin extends AbstractUIPlugin {
	private static GrammarBuilderPlugin plugin;

	private ResourceBundle resourceBundle;

	public GrammarBuilderPlugin() {
		super();
		// The platform creates one instance; storing it here is what getDefault returns, and it
		// stays null until then.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.editor.multipage.srgxml.GrammarBuilderPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is not an error; getResourceString then returns each key unchanged.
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
	public static GrammarBuilderPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = GrammarBuilderPlugin.getDefault()
				.getResourceBundle();
		try {
			// Both an absent bundle and an absent key fall back to the key itself.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

}
