package com.ibm.voicetools.voicexml.editor;

import com.ibm.voicetools.sed.editor.VoiceEditorPlugin;

/**
 * The plug-in class of the VoiceXML editor plug-in (com.ibm.voicetools.voicexml.editor): the voice
 * editor plug-in for the VoiceXML content type, whose editor preferences it keeps.
 */
public class VoiceXMLEditorPlugin extends VoiceEditorPlugin {

	public static final String ID = "com.ibm.voicetools.voicexml.editor"; //$NON-NLS-1$

	public static VoiceEditorPlugin getInstance() {
		return instance;
	}

	public String editorUniqueGetContentTypeId() {
		return "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
	}
}
