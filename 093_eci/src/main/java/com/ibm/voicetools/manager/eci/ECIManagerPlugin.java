package com.ibm.voicetools.manager.eci;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The exception dictionary plug-in: the .eci editor, its builder, the new-file wizard and the
 * ECI lexicon writer.
 */
public class ECIManagerPlugin extends AbstractUIPlugin
{
	private static ECIManagerPlugin instance;

	private static ResourceBundle resourceBundle;

	public ECIManagerPlugin()
	{
		instance = this;
	}

	public static ECIManagerPlugin getInstance()
	{
		return instance;
	}

	/**
	 * Returns the string of the key from ECIManagerPluginResources, or the key when there is none.
	 */
	public static String getResourceString(String key)
	{
		try
		{
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.manager.eci.ECIManagerPluginResources"); //$NON-NLS-1$
			return resourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
}
