package com.ibm.voicetools.callflow.designer.generation;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

/**
 * This class is to get the correct encoding for the generation of Voice XML files
 */
public class VoiceEncoding 
{
	/**
	 * Charset name used when writing generated voice XML bytes.
	 */
	public static String getEncodingFromPreferences()
	{
		return VoiceToolkitPlugin.getDefault().getCurrentEncoding();
	}
}
