package com.ibm.voicetools.editor.multipage.srgxml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class GrammarBuilderPlugin extends AbstractUIPlugin {

	//The shared instance.
	private static GrammarBuilderPlugin plugin;
	
	//Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public GrammarBuilderPlugin() {
		super();
		// The instance is set in the constructor, not in start, so getDefault works as soon as the
		// plugin object exists.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.editor.multipage.srgxml.GrammarBuilderPluginResources");
		} catch (MissingResourceException e) {
			// A missing bundle is tolerated; getResourceString then returns every key unchanged.
			resourceBundle = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {

	 	super.start(context);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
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
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		
		// This needs the plugin to have been constructed already, because getDefault returns null
		// before then.
		ResourceBundle bundle = GrammarBuilderPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			// An unknown key falls back to the key itself, so the UI shows the key instead of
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
