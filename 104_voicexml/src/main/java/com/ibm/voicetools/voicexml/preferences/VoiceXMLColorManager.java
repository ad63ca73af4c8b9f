package com.ibm.voicetools.voicexml.preferences;

import com.ibm.voicetools.sed.preferences.VoiceColorManager;

/**
 * The syntax colors of the VoiceXML editor (vxmlcolors.xml in the state location of the
 * "com.ibm.sed.model" plugin), with the voice editors' default colors.
 */
public class VoiceXMLColorManager extends VoiceColorManager {

	private static VoiceXMLColorManager instance = null;

	protected String getColorFileName() {
		return "vxmlcolors.xml"; //$NON-NLS-1$
	}

	public static VoiceXMLColorManager getVoiceColorManager() {
		if (instance == null)
			instance = new VoiceXMLColorManager();
		return instance;
	}
}
