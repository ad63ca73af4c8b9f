package com.ibm.voicetools.grammar.testtool.mrcp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MRCPTestToolPlugin extends  AbstractUIPlugin {
	
	private static MRCPTestToolPlugin plugin;
	private ResourceBundle resourceBundle;
	
	public MRCPTestToolPlugin()
	{
		super();
		// Static instance for getDefault; it is null until the platform constructs the plugin.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.grammar.testtool.mrcp.MRCPGrammarTestToolResources");
		} catch (MissingResourceException x) {
			// A missing bundle is kept as null, and getResourceString then returns "!key!".
			resourceBundle = null;
		}
	}

	public static MRCPTestToolPlugin getDefault() { return plugin; }

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() { return ResourcesPlugin.getWorkspace(); }
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found. This function is safe to use for missing
	 * resources; no exceptions are thrown for plugins with a missing resource bundle,
	 * even if getResourceBundle() returns null.
	 */
	public static String getResourceString(String key)
	{
		// Outside the try, so this throws NullPointerException if called before the plugin
		// instance exists.
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// For an unknown key, the key itself is shown.
			return key;
		}
		catch (NullPointerException e2)
		{
			return "!" + key + "!";
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}
}
