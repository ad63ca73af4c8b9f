package com.ibm.voicetools.voicexml.preferences;

/**
 * The VoiceXML tag macros that content assist offers: the same "macros" document (vxmlmacros.xml) as
 * the VoiceXML editor's macro manager.
 */
public class VoiceXMLMacroManager extends com.ibm.voicetools.editor.voicexml.preferences.VoiceXMLMacroManager {

	private static VoiceXMLMacroManager instance = null;

	public static VoiceXMLMacroManager getVoiceXMLMacroManager() {
		if (instance == null)
			instance = new VoiceXMLMacroManager();
		return instance;
	}
}
