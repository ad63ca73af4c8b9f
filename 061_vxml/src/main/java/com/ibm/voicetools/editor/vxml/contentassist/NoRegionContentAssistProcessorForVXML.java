/*
 * Content assist for text without a partition region, which sends every request to a
 * VXMLContentAssistProcessor registered under the default XML partition type.
 */
package com.ibm.voicetools.editor.vxml.contentassist;

import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class NoRegionContentAssistProcessorForVXML extends
		NoRegionContentAssistProcessor {

	public NoRegionContentAssistProcessorForVXML() {
		super();
	}

	/**
	 * @see StructuredContentAssistProcessor#initPartitionToProcessorMap()
	 */
	protected void initPartitionToProcessorMap() {
		// Inherited mappings are set up first, then the VXML processor is registered under the key
		// that guessContentAssistProcessor reads back.
		super.initPartitionToProcessorMap();

		addPartitionProcessor("com.ibm.sse.DEFAULT_XML", new VXMLContentAssistProcessor()); //$NON-NLS-1$
	}

	/**
	 * @see StructuredContentAssistProcessor#guessContentAssistProcessor(ITextViewer,
	 *      int)
	 */
	protected IContentAssistProcessor guessContentAssistProcessor(ITextViewer viewer, int documentPosition) {
		// Viewer and offset are ignored; every request goes to the processor stored under the
		// default XML partition.
		return getPartitionProcessor("com.ibm.sse.DEFAULT_XML"); //$NON-NLS-1$
	}
	
}
