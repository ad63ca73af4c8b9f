/*
 * Supplies the VoiceXML content type ID to the shared Voicetools content assist processor, which
 * this class otherwise inherits unchanged.
 */
package com.ibm.voicetools.editor.vxml.contentassist;

import com.ibm.voicetools.editor.contentassist.VoicetoolsContentAssistProcessor;
import com.ibm.voicetools.editor.vxml.nls.VoiceXMLResourceHandler;

/**
 * VXMLContentAssistProcessor
 */
public class VXMLContentAssistProcessor extends VoicetoolsContentAssistProcessor {

	protected String getContentTypeID()	{
		return VoiceXMLResourceHandler.ContentTypeID_VXML;
	}

		
}
