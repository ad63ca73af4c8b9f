package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.ide.Log;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in of the audio recorder: the recorder editor, the new audio file wizard and the
 * convert-audio actions.
 */
public class RecorderPlugin extends AbstractUIPlugin {

	private static RecorderPlugin plugin;
	private static ResourceBundle resourceBundle;

	public RecorderPlugin() {
		super();
		plugin = this;
	}

	public static RecorderPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plug-in's resource bundle, or the key when the bundle has none.
	 */
	public static String getResourceString(String key) {
		try {
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.audio.recorder.RecorderPluginResources"); //$NON-NLS-1$
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Refreshes the workspace, so the navigator shows the audio files written outside it.
	 */
	public static void doNavigatorRefresh() {
		try {
			ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
			Log.log(plugin, e);
		}
	}
}
