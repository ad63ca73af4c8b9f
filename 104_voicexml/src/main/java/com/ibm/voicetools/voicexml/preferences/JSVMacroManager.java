package com.ibm.voicetools.voicexml.preferences;

import com.ibm.voicetools.editor.voicexml.preferences.VoiceXMLJSPHiddenRootElementsMacroManager;

import org.eclipse.core.runtime.Platform;

/**
 * The tag macros of VoiceXML JSP pages (jsvmacros.xml in the state location of the
 * "com.ibm.sed.model" plugin); the defaults are the VoiceXML elements a page fragment starts with.
 */
public class JSVMacroManager extends VoiceXMLJSPHiddenRootElementsMacroManager {

	private static JSVMacroManager instance = null;

	public String getFilename() {
		if (fileName == null)
			fileName = Platform.getStateLocation(Platform.getBundle("com.ibm.sed.model")).append("jsvmacros.xml").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		return fileName;
	}

	public static JSVMacroManager getJSVMacroManager() {
		if (instance == null)
			instance = new JSVMacroManager();
		return instance;
	}
}
