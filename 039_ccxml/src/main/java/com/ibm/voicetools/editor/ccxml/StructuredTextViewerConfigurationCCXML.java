package com.ibm.voicetools.editor.ccxml;

import com.ibm.voicetools.editor.StructuredTextViewerConfiguration;
import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.contentassist.VoicetoolsContentAssistProcessor;
import com.ibm.voicetools.editor.ccxml.contentassist.NoRegionContentAssistProcessorForCCXML;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class StructuredTextViewerConfigurationCCXML extends StructuredTextViewerConfiguration {

	/**
	 * Returns the content assist processor for the Ccxml language.
	 */		
	protected IContentAssistProcessor createLanguageContentAssistProcessor() {
		// the voice markup content assist of the editor base, for CCXML
		return new VoicetoolsContentAssistProcessor() {
			protected String getContentTypeID() {
				return CCXMLResourceHandler.ContentTypeID_CCXML;
			}
		};
	}
	
	/**
	 * Whatever the caret partition, this fallback always resolves to a CCXML content assist
	 * processor.
	 */
	protected IContentAssistProcessor createNoRegionContentAssistProcessor() {
		return new NoRegionContentAssistProcessorForCCXML();
	}		
}
