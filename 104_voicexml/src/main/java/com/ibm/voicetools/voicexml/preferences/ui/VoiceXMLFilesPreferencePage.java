package com.ibm.voicetools.voicexml.preferences.ui;

import com.ibm.voicetools.sed.preferences.ui.VoiceFilesPreferencePage;

/**
 * A preferences page for the VoiceXML files
 */
public class VoiceXMLFilesPreferencePage extends VoiceFilesPreferencePage {

	private static final String copyright = 
		 "(c) Copyright IBM Corporation 2001."; //$NON-NLS-1$

	/**
	 * Identifies the VoiceXML content type, the same id used by the source and color pages.
	 */
	protected String editorUniqueGetContentTypeId() {
		return "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
	}

}
