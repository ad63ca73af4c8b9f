/*
 * Supplies the VoiceXML-specific parts of a color preference page: the color manager whose
 * settings it edits, a sample document built from localized resource strings, and the content type
 * id "com.ibm.sed.manage.VOICEXML".
 */
package com.ibm.voicetools.voicexml.preferences.ui;

import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.voicetools.sed.preferences.ui.VoiceColorPage;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;
import com.ibm.voicetools.voicexml.preferences.VoiceXMLColorManager;

public class VoiceXMLColorPage extends VoiceColorPage {

	private static final String copyright = 
		 "(c) Copyright IBM Corporation 2003."; //$NON-NLS-1$
		 
	/**
	 * Returns the color manager for the contentType
	 * 
	 * @return the color manager for the VoiceXML content type
	 */
	protected PreferenceManager getColorManager() {
		return VoiceXMLColorManager.getVoiceColorManager();
	}

	public String getSampleText() {
		// The sample opens with an XML declaration naming the iso-8859-1 encoding, followed by the
		// localized doctype entry and the opening root tag.
		String sample = VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionStart") + //$NON-NLS-1$
				"iso-8859-1" + //$NON-NLS-1$
				VoiceXMLResourceHandler.getString("VoiceEditorXMLProcessingInstructionEnd") + //$NON-NLS-1$
				VoiceXMLResourceHandler.getDoctypeEntry() +
				VoiceXMLResourceHandler.getString("VoiceXMLStartTag");  //$NON-NLS-1$
		// Appends the localized body and closing tag, then ends with a newline.
		return sample + VoiceXMLResourceHandler.getString("VoiceXMLColorPageBody") + //$NON-NLS-1$
				VoiceXMLResourceHandler
						.getString("VoiceXMLEndTag") //$NON-NLS-1$
				+ "\n";//$NON-NLS-1$
	}

	protected String editorUniqueGetContentTypeRegistry() {
		return "com.ibm.sed.manage.VOICEXML"; //$NON-NLS-1$
	}
	
}
