/*
 * Specializes the shared voicetools content assist processor for SRGXML by reporting the SRGXML
 * source content type ID.
 */
package com.ibm.voicetools.editor.srgxml.contentassist;

import com.ibm.voicetools.editor.contentassist.VoicetoolsContentAssistProcessor;
import com.ibm.voicetools.editor.srgxml.nls.SRGXMLResourceHandler;

public class SRGXMLContentAssistProcessor extends VoicetoolsContentAssistProcessor {

	protected String getContentTypeID() {
		return SRGXMLResourceHandler.ContentTypeID_SRGXML;
	}
}
