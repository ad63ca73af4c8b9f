/*
 * Routes all VoiceXML content assist to one VXMLContentAssistProcessor, registered under the
 * default XML partition key.
 */
package com.ibm.voicetools.editor.vxml.contentassist;

import com.ibm.sse.editor.xml.contentassist.NoRegionContentAssistProcessor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * NoRegionContentAssistProcessor
 */
public class NoRegionContentAssistProcessorForVXML extends NoRegionContentAssistProcessor {

	protected void initPartitionToProcessorMap() {
		super.initPartitionToProcessorMap();
		VXMLContentAssistProcessor processor = new  VXMLContentAssistProcessor();
		// Comes after the super call, so this entry replaces any entry the base class put under
		// the same key.
		fPartitionToProcessorMap.put("com.ibm.sse.DEFAULT_XML", processor);
	}
		

	protected IContentAssistProcessor guessContentAssistProcessor(ITextViewer viewer, int documentPosition) {
		// Viewer and position are ignored, so every request gets the processor registered in
		// initPartitionToProcessorMap.
		return (IContentAssistProcessor)fPartitionToProcessorMap.get("com.ibm.sse.DEFAULT_XML");
	}

		
}
