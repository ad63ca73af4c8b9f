package com.ibm.voicetools.manager.pool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The pronunciation pool plug-in: the .pbs/.pbsp editor, its builder, the new-file wizard and the
 * PPL lexicon writer.
 */
public class PoolManagerPlugin extends AbstractUIPlugin
{
	private static PoolManagerPlugin instance;

	private static ResourceBundle resourceBundle;

	public PoolManagerPlugin()
	{
		instance = this;
	}

	public static PoolManagerPlugin getInstance()
	{
		return instance;
	}

	/**
	 * Returns the string of the key from PoolManagerPluginResources, or the key when there is none.
	 */
	public static String getResourceString(String key)
	{
		try
		{
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.manager.pool.PoolManagerPluginResources"); //$NON-NLS-1$
			return resourceBundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
}
