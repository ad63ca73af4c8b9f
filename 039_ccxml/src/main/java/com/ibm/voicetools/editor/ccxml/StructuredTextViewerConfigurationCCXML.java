package com.ibm.voicetools.editor.ccxml;

import com.ibm.voicetools.editor.StructuredTextViewerConfiguration;
import com.ibm.voicetools.editor.ccxml.contentassist.CCXMLContentAssistProcessor;
import com.ibm.voicetools.editor.ccxml.contentassist.NoRegionContentAssistProcessorForCCXML;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class StructuredTextViewerConfigurationCCXML extends StructuredTextViewerConfiguration {

	/**
	 * Returns the content assist processor for the Ccxml language.
	 */		
	protected IContentAssistProcessor createLanguageContentAssistProcessor() {
		return new CCXMLContentAssistProcessor();
	}
	
	/**
	 * Whatever the caret partition, this fallback always resolves to a CCXML content assist
	 * processor.
	 */
	protected IContentAssistProcessor createNoRegionContentAssistProcessor() {
		return new NoRegionContentAssistProcessorForCCXML();
	}		
}
