/*
 * Extends the XML viewer configuration so that content assist in LXML documents comes from LXML
 * processors. It takes the assistant built by the superclass and, when it is a ContentAssistant,
 * installs one LXML processor for the default and comment partitions and another for the unknown
 * partition type. Any other assistant is returned unchanged.
 */
package com.ibm.voicetools.editor.lxml;

import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;
import com.ibm.voicetools.editor.lxml.contentassist.LXMLContentAssistProcessor;
import com.ibm.voicetools.editor.lxml.contentassist.NoRegionContentAssistProcessorForLXML;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * StructuredTextViewerConfigurationLXML provides the key configuration element of
 * the LXML source viewer.
 */
public class StructuredTextViewerConfigurationLXML extends StructuredTextViewerConfigurationXML {

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		IContentAssistant assistant = super.getContentAssistant(sourceViewer);
		// Only ContentAssistant exposes setContentAssistProcessor, so other implementations keep
		// the superclass processors.
		if (assistant != null && assistant instanceof ContentAssistant) {
			ContentAssistant contentAssistant = (ContentAssistant) assistant;

// Add LXML content assist processor
			LXMLContentAssistProcessor lxmlCAProcessor = new LXMLContentAssistProcessor();

// Add content assist to case when no region
			NoRegionContentAssistProcessorForLXML noregionCAProcessor = new NoRegionContentAssistProcessorForLXML();

			// One processor instance serves both partitions, and each call replaces whatever
			// processor the superclass had set for that partition type.
			contentAssistant.setContentAssistProcessor(lxmlCAProcessor, "org.eclipse.wst.xml.XML_DEFAULT");
			contentAssistant.setContentAssistProcessor(lxmlCAProcessor, "org.eclipse.wst.xml.XML_COMMENT");
			contentAssistant.setContentAssistProcessor(noregionCAProcessor, "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE");

		}
		return assistant;
	}

}
