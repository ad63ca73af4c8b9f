/*
 * Makes the XML no-region content assist use the CCXML processor: the default XML entry in the
 * base partition map is replaced, and every guess returns that entry.
 */
package com.ibm.voicetools.editor.ccxml.contentassist;

import com.ibm.sse.editor.xml.contentassist.NoRegionContentAssistProcessor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class NoRegionContentAssistProcessorForCCXML extends NoRegionContentAssistProcessor {
	
	protected void initPartitionToProcessorMap() { 
		// This runs first so that the put below replaces whatever the base class mapped to the
		// same key.
		super.initPartitionToProcessorMap();
       	
		CCXMLContentAssistProcessor ccxmlCAProcesser = new CCXMLContentAssistProcessor();     	
		fPartitionToProcessorMap.put("com.ibm.sse.DEFAULT_XML", ccxmlCAProcesser);
		
	}	
	
	/**
	 * Viewer and position are not consulted, so every offset gets the same processor.
	 */
	protected IContentAssistProcessor guessContentAssistProcessor(ITextViewer textViewer, int textViewerPosition) {		
    	return (IContentAssistProcessor) fPartitionToProcessorMap.get("com.ibm.sse.DEFAULT_XML");
	}
}
