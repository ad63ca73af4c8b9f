package com.ibm.voicetools.vvt;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import com.ibm.voicetools.ide.Log;

/**
 * The plug-in of the speech test tools: the recognition (CTSM) and synthesis (CTTS) test runs on
 * a test server and the configuration file wizard.
 */
public class VVTToolsPlugin extends AbstractUIPlugin {

	private static VVTToolsPlugin plugin;
	private static ResourceBundle resourceBundle;

	public VVTToolsPlugin() {
		super();
		plugin = this;
	}

	public static VVTToolsPlugin getDefault() {
		return plugin;
	}

	public static VVTToolsPlugin getPlugin() {
		return plugin;
	}

	/**
	 * Returns the string from the plug-in's resource bundle, or the key when the bundle has none.
	 */
	public static String getResourceString(String key) {
		try {
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.vvt.VVTToolsPluginResources"); //$NON-NLS-1$
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Refreshes the workspace, so the navigator shows the files a test run wrote.
	 */
	public static void doNavigatorRefresh() {
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			Log.log(plugin, e);
		}
	}
}
