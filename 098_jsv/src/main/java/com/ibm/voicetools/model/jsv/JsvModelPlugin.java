package com.ibm.voicetools.model.jsv;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class JsvModelPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static JsvModelPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	private Object modelManager;
	/**
	 * The constructor.
	 */
	public JsvModelPlugin() {
		super();
		// Records the shared instance at construction; getDefault returns null until then.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.model.jsv.JsvPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is kept as null so getResourceString falls back to returning the
			// key.
			resourceBundle = null;
		}
	}

	public void start(BundleContext context)  throws Exception
	{
		super.start(context);
	}
	
	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
	}
	


	public static JsvModelPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Throws NullPointerException if called before the plugin has been constructed.
		ResourceBundle bundle = JsvModelPlugin.getDefault().getResourceBundle();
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
