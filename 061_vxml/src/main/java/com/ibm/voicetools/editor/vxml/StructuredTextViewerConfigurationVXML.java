/*
 * Supplies the VoiceXML content assist processors to the shared structured-text viewer
 * configuration by overriding its two factory methods. One method serves the VoiceXML language
 * region and the other serves positions with no region.
 */
package com.ibm.voicetools.editor.vxml;

import com.ibm.voicetools.editor.StructuredTextViewerConfiguration;
import com.ibm.voicetools.editor.vxml.contentassist.NoRegionContentAssistProcessorForVXML;
import com.ibm.voicetools.editor.vxml.contentassist.VXMLContentAssistProcessor;

import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Viewer configuration of the VoiceXML editor: VoiceXML content assist processors.
 */
public class StructuredTextViewerConfigurationVXML extends StructuredTextViewerConfiguration {

	protected IContentAssistProcessor createLanguageContentAssistProcessor() {
		return new VXMLContentAssistProcessor();
	}

	protected IContentAssistProcessor createNoRegionContentAssistProcessor() {
		return new NoRegionContentAssistProcessorForVXML();
	}
}
