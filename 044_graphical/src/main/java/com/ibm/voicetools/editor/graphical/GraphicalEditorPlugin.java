package com.ibm.voicetools.editor.graphical;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class GraphicalEditorPlugin extends AbstractUIPlugin {

	//The shared instance.
	private static GraphicalEditorPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public GraphicalEditorPlugin() {
		super();
		// getDefault() returns null until this constructor has run, and getResourceString depends
		// on it.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.editor.graphical.GraphicalEditorPluginResources");//$NON-NLS-1$
		} catch (MissingResourceException x) {
			// With no resource bundle, getResourceString falls back to returning the key itself.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static GraphicalEditorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = GraphicalEditorPlugin.getDefault().getResourceBundle();
		try {
			// A key missing from the bundle also returns the key, so callers never get null from
			// here.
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

	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
}
