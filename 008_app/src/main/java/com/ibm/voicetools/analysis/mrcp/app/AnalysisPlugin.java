package com.ibm.voicetools.analysis.mrcp.app;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AnalysisPlugin extends AbstractUIPlugin {

    private static AnalysisPlugin plugin;
	private ResourceBundle resourceBundle;

    public AnalysisPlugin() {
        super();
        // Each construction overwrites the shared instance, so getDefault returns the most
        // recently constructed plugin, and null before any exists.
        plugin = this;
        try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.analysis.mrcp.app.AnalysisPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is not an error here: resourceBundle stays null.
			resourceBundle = null;
		} 
    }

	/**
	 * Returns the shared instance.
	 */
	public static AnalysisPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = AnalysisPlugin.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key is returned as its own text, so the UI shows the raw key instead of
			// failing.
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
