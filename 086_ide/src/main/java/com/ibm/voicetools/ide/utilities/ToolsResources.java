package com.ibm.voicetools.ide.utilities;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

/**
 * Strings of the shared tools dialogs, read from the toolkit plug-in's resource bundle.
 */
public class ToolsResources {

	/**
	 * Returns the string for the key, the key itself if it is missing, or '!key!' without a bundle.
	 */
	public static String getResourceString(String key) {
		VoiceToolkitPlugin.getResourceBundle();
		return VoiceToolkitPlugin.getResourceString(key);
	}
}
