package com.ibm.voicetools.voicexml.preferences.ui;

import com.ibm.voicetools.sed.preferences.ui.VoiceSourcePreferencePage;

/**
 * Supplies VoiceXML help ids and the VoiceXML content type id to the shared source preference
 * page.
 */
public class VoiceXMLSourcePreferencePage extends VoiceSourcePreferencePage {

	private static final String copyright = 
		 "(c) Copyright IBM Corporation 2001."; //$NON-NLS-1$

	/**
	 * Returns the editor unique help id for the source page,
	 * "com.ibm.sed.editor.xmlp1400"
	 */
	protected String editorUniqueHelpPREFSRC_SOURCE_PAGE_HELPID() {
		return "com.ibm.sed.editor.xmlp1400"; //$NON-NLS-1$
	}

	/**
	 * Returns the editor unique help id for the formatting page,
	 * "com.ibm.sed.editor.xmlp1200"
	 */
	protected String editorUniqueHelpPREFSRC_FORMATTING_HELPID() {
		return "com.ibm.sed.editor.xmlp1200"; //$NON-NLS-1$
	}

	/**
	 * Returns the editor unique help id for the content assist page,
	 * "com.ibm.sed.editor.xmlp1300"
	 */
	protected String editorUniqueHelpPREFSRC_CONTENT_ASSIST_HELPID() {
		return "com.ibm.sed.editor.xmlp1300"; //$NON-NLS-1$
	}

	/**
	 * Same content type id as the VoiceXML files and color pages.
	 */
	protected String editorUniqueGetContentTypeId() {
		return "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
	}

}
