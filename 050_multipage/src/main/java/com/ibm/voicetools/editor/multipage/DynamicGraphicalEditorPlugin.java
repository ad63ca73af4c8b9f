package com.ibm.voicetools.editor.multipage;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class DynamicGraphicalEditorPlugin extends AbstractUIPlugin
{

	/**
	 * Set by the constructor, so getDefault returns null until the plug-in has been constructed.
	 */
	private static DynamicGraphicalEditorPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	/**
	 * The constructor.
	 */
	public DynamicGraphicalEditorPlugin()
	{
		super();
		plugin = this;
		try
		{
			resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.editor.multipage.DynamicGraphicalEditorPluginResources");
		}
		catch (MissingResourceException x)
		{
			// With no bundle, getResourceString returns each key unchanged instead of failing.
			resourceBundle = null;
		}
	}
	/**
	 * Returns the shared instance.
	 */
	public static DynamicGraphicalEditorPlugin getDefault()
	{
		return plugin;
	}
	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key)
	{
		ResourceBundle bundle = DynamicGraphicalEditorPlugin.getDefault().getResourceBundle();
		try
		{
			// A missing key also falls back to the key itself.
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception{
		super.start(context);
	}
	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception{
		super.stop(context);
	}
}
