/*
 * Extends the XML source viewer configuration so that content assist uses processors supplied by a
 * subclass. getContentAssistant takes the assistant built by the superclass and, when it is a
 * ContentAssistant, registers the language processor for the default and comment XML partitions
 * and the no-region processor for the unknown partition type.
 */
package com.ibm.voicetools.editor;

import org.eclipse.wst.xml.ui.StructuredTextViewerConfigurationXML;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;

public abstract class StructuredTextViewerConfiguration extends StructuredTextViewerConfigurationXML {

	public StructuredTextViewerConfiguration() {
		super();
	}


	/**
	 * Takes the content assistant of the xml configuration and registers the
	 * language specific processors on it.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		IContentAssistant assistant = super.getContentAssistant(sourceViewer);
		
		if ((assistant != null) && (assistant instanceof ContentAssistant)) {
			ContentAssistant sseAssistant = (ContentAssistant) assistant;
			
			IContentAssistProcessor childAssistant = createLanguageContentAssistProcessor();
			IContentAssistProcessor emptyAssistant = createNoRegionContentAssistProcessor();
			// One language processor instance serves both XML partitions, and each call of
			// getContentAssistant asks the subclass factories for new processors.
			sseAssistant.setContentAssistProcessor(childAssistant, "org.eclipse.wst.xml.XML_DEFAULT"); //$NON-NLS-1$
			sseAssistant.setContentAssistProcessor(childAssistant, "org.eclipse.wst.xml.XML_COMMENT"); //$NON-NLS-1$
			sseAssistant.setContentAssistProcessor(emptyAssistant, "org.eclipse.wst.sse.UNKNOWN_PARTITION_TYPE"); //$NON-NLS-1$
		}
		
		// If the superclass returns anything other than a ContentAssistant, it is passed back
		// unchanged with no processors added.
		return assistant;
	}
	
	protected abstract IContentAssistProcessor createNoRegionContentAssistProcessor();


	protected abstract IContentAssistProcessor createLanguageContentAssistProcessor();

}
