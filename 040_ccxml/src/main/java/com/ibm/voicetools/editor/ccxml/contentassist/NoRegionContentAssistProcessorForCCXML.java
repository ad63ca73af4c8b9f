package com.ibm.voicetools.editor.ccxml.contentassist;

import com.ibm.voicetools.editor.ccxml.nls.CCXMLResourceHandler;
import com.ibm.voicetools.editor.contentassist.VoicetoolsContentAssistProcessor;

import org.eclipse.wst.xml.ui.internal.contentassist.NoRegionContentAssistProcessor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * This extension of NoRegionContentAssistProcessor places the CCXML content assist processor
 * into the map
 */
public class NoRegionContentAssistProcessorForCCXML extends
		NoRegionContentAssistProcessor {

	/**
	 * Adds the CCXML processor after the superclass has filled the map.
	 */
	protected void initPartitionToProcessorMap() {
		super.initPartitionToProcessorMap();
		// place the CCXMLContentAssistProcessor in the map! 
		addPartitionProcessor("com.ibm.sse.DEFAULT_XML", new VoicetoolsContentAssistProcessor() { //$NON-NLS-1$
			protected String getContentTypeID() {
				return CCXMLResourceHandler.ContentTypeID_CCXML;
			}
		});
	}

	/**
	 * Ignores the viewer and offset and always returns the default XML processor, so the map must
	 * hold that entry first.
	 */
	protected IContentAssistProcessor guessContentAssistProcessor(
			ITextViewer viewer, int documentPosition) {
		// always use the processor of the default XML partition
		return getPartitionProcessor("com.ibm.sse.DEFAULT_XML"); //$NON-NLS-1$
	}

}
