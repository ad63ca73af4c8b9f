package com.ibm.voicetools.editor.ccxml.preferences;

import com.ibm.voicetools.sed.preferences.VoiceColorManager;

/**
 * The syntax colors of the CCXML editor (ccxmlcolors.xml in the state location of the
 * "com.ibm.sed.model" plugin), with the voice editors' default colors.
 */
public class CCXMLColorManager extends VoiceColorManager {

	private static CCXMLColorManager instance = null;

	protected String getColorFileName() {
		return "ccxmlcolors.xml"; //$NON-NLS-1$
	}

	public static CCXMLColorManager getXMLColorManager() {
		if (instance == null)
			instance = new CCXMLColorManager();
		return instance;
	}
}
