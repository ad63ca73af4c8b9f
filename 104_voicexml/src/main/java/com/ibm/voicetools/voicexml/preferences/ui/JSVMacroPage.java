package com.ibm.voicetools.voicexml.preferences.ui;

import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.voicetools.sed.preferences.ui.VoiceMacroPage;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.voicexml.preferences.JSVMacroManager;

/**
 * A macro page backed by the JSV macro manager
 */
public class JSVMacroPage extends VoiceMacroPage {

	private static final String copyright = 
		 "(c) Copyright IBM Corporation 2001."; //$NON-NLS-1$

	/**
	 * Uses the same description key as the VoiceXML macro page, so both pages show identical text.
	 */
	public String getDescription() {
		return VoiceXMLResourceHandler.getString("XMLMacroPageDescription"); //$NON-NLS-1$
	}

	/**
	 * Returns the editor unique help id , "com.ibm.sed.editor.xmlp2000"
	 */
	protected String editorUniqueHelpxmlp2000() {
		return "com.ibm.sed.editor.xmlp2000"; //$NON-NLS-1$
	}

	/**
	 * Returns the editor unique help id , "com.ibm.sed.editor.xmlp2010"
	 */
	protected String editorUniqueHelpxmlp2010() {
		return "com.ibm.sed.editor.xmlp2010"; //$NON-NLS-1$
	}

	/**
	 * Returns the editor unique help id , "com.ibm.sed.editor.xmlp2020"
	 */
	protected String editorUniqueHelpxmlp2020() {
		return "com.ibm.sed.editor.xmlp2020"; //$NON-NLS-1$
	}

	/**
	 * Returns the editor unique help id , "com.ibm.sed.editor.xmlp2030"
	 */
	protected String editorUniqueHelpxmlp2030() {
		return "com.ibm.sed.editor.xmlp2030"; //$NON-NLS-1$
	}

	/**
	 * Returns the editor unique help id , "com.ibm.sed.editor.xmlp2040"
	 */
	protected String editorUniqueHelpxmlp2040() {
		return "com.ibm.sed.editor.xmlp2040"; //$NON-NLS-1$
	}

	/**
	 * Macros are read and saved through the JSV manager. This is the only difference from
	 * VoiceXMLMacroPage; the help ids are the same.
	 */
	protected PreferenceManager getMacroManager() {
		return JSVMacroManager.getJSVMacroManager();
	}

}
