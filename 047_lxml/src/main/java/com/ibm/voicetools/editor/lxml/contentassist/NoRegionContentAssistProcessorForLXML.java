/*
 * Supplies content assist when no document region applies, sending every such request to an LXML
 * processor added under the default XML partition key.
 */
package com.ibm.voicetools.editor.lxml.contentassist;

import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public class NoRegionContentAssistProcessorForLXML extends NoRegionContentAssistProcessor {
	protected void initPartitionToProcessorMap() {
		super.initPartitionToProcessorMap();
		addPartitionProcessor("com.ibm.sse.DEFAULT_XML", new LXMLContentAssistProcessor());
	}

	/**
	 * Ignores viewer and position, so results depend entirely on the entry registered in
	 * initPartitionToProcessorMap.
	 */
	protected IContentAssistProcessor guessContentAssistProcessor(ITextViewer viewer, int documentPosition) {
		return getPartitionProcessor("com.ibm.sse.DEFAULT_XML");
	}
}
