/*
 * Supplies SRGXML content assist where the document has no region, by routing every request to one
 * SRGXML processor.
 */
package com.ibm.voicetools.editor.srgxml.contentassist;

import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Gets proposals for XML/SRGS documents
 */
public class NoRegionContentAssistProcessorForSRGXML extends NoRegionContentAssistProcessor {

	/*
	 * @see AbstractContentAssistProcessor#initPartitionToProcessorMap()
	 */
	protected void initPartitionToProcessorMap() {
		// install the partition-specific content-assist processor
		super.initPartitionToProcessorMap();
		SRGXMLContentAssistProcessor processor = new SRGXMLContentAssistProcessor();
		// This is registered after the superclass map is built, under the default XML partition
		// key that guessContentAssistProcessor reads.
		addPartitionProcessor("com.ibm.sse.DEFAULT_XML", processor);
	}

	/*
	 * @see AbstractContentAssistProcessor#guessContentAssistProcessor(ITextViewer, int)
	 */
	protected IContentAssistProcessor guessContentAssistProcessor(ITextViewer viewer, int documentPosition) {
		// The viewer and position are ignored; the processor is found by that fixed partition key
		// alone.
		return getPartitionProcessor("com.ibm.sse.DEFAULT_XML");
	}
}
