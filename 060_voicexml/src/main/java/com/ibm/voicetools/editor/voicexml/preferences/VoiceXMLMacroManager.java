package com.ibm.voicetools.editor.voicexml.preferences;

import org.eclipse.core.runtime.Platform;

/**
 * The VoiceXML tag macros of content assist, kept as a "macros" document (vxmlmacros.xml) in the
 * state location of the "com.ibm.sed.model" plugin; the defaults are the VoiceXML root element macros.
 */
public class VoiceXMLMacroManager extends VoiceXMLJSPHiddenRootElementsMacroManager {

	private static VoiceXMLMacroManager instance = null;

	public String getFilename() {
		if (fileName == null)
			fileName = Platform.getStateLocation(Platform.getBundle("com.ibm.sed.model")).append("vxmlmacros.xml").toString();
		return fileName;
	}

	public static VoiceXMLMacroManager getXMLMacroManager() {
		if (instance == null)
			instance = new VoiceXMLMacroManager();
		return instance;
	}
}
