/*
 * ECMAScript viewer configuration whose content assistant offers SISR proposals. Any scanner
 * properties given to the constructor are passed on to the base class.
 */
package com.ibm.voicetools.grammar.graphical.tageditor;

import com.ibm.voicetools.editor.ecmascript.text.ECMAScannerProperties;
import com.ibm.voicetools.editor.ecmascript.text.ECMASourceViewerConfiguration;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;

public class SISRSourceViewerConfiguration extends ECMASourceViewerConfiguration {


	public SISRSourceViewerConfiguration() {
	}

	public SISRSourceViewerConfiguration(ECMAScannerProperties scannerProperties) {
		super(scannerProperties);
	}
	/**
	 * Each call builds a new assistant with one SISR processor, registered only for the default
	 * content type, with auto-activation on.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer viewer) {
		ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(new SISRContentAssistProcessor() , IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setInformationControlCreator(getInformationControlCreator(viewer));
		assistant.enableAutoActivation(true);
		return assistant;
	}	

	
}
