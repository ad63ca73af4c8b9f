package com.ibm.voicetools.editor.srgxml;

import com.ibm.voicetools.editor.StructuredTextViewerConfiguration;
import com.ibm.voicetools.editor.srgxml.contentassist.NoRegionContentAssistProcessorForSRGXML;
import com.ibm.voicetools.editor.srgxml.contentassist.SRGXMLContentAssistProcessor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Viewer configuration supplying SRGXML content assist processors.
 *
 */
public class StructuredTextViewerConfigurationSRGXML extends StructuredTextViewerConfiguration {

	/**
	 * Constructor 
	 */
	public StructuredTextViewerConfigurationSRGXML() {
		super();
	}
	/**
	 * NOTE: this creates a new content assist processor on each call.
	 */
	protected IContentAssistProcessor createLanguageContentAssistProcessor() {
		return new SRGXMLContentAssistProcessor();
	}
	
	/**
	 * Processor for positions that fall in no document region; a new instance is returned on each
	 * call.
	 */
	protected IContentAssistProcessor createNoRegionContentAssistProcessor() {
		return new NoRegionContentAssistProcessorForSRGXML();
	}
}
