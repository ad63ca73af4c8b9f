package com.ibm.voicetools.editor.lxml.wizard;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;

import java.io.PrintWriter;

/**
 * Writes new lexicon file content. The wizard's synthesizer choice decides which alphabet and case
 * attributes are added.
 */
final class NewLXMLFileWizard$3 extends NewFileContentGenerator {
	final NewLXMLFileWizard wizard;

	NewLXMLFileWizard$3(NewLXMLFileWizard owner, LanguageDTD dtd) {
		super(dtd);
		wizard=owner;
	}

	/**
	 * @see com.ibm.voicetools.editor.wizard.NewFileContentGenerator#addAdditionalAttributes(java.io.PrintWriter)
	 */
	protected void addAdditionalAttributes(PrintWriter out) {
		// The leading space separates these attributes from the ones already written.
		out.print(" ");//$NON-NLS-1$
		// Exactly one pair is written: synthesizer alphabet and case, or recognition alphabet and
		// case.
		if (wizard.getIsSynthesizerDesired()) {
			out.print(LXMLResourceHandler.getString("LXMLSynthesizerAlphabet"));//$NON-NLS-1$
			out.print(" ");//$NON-NLS-1$
			out.print(LXMLResourceHandler.getString("LXMLSynthesizerCase")); //$NON-NLS-1$
		} else {
			out.print(LXMLResourceHandler.getString("LXMLRecognitionAlphabet")); //$NON-NLS-1$
			out.print(" ");//$NON-NLS-1$
			out.print(LXMLResourceHandler.getString("LXMLRecognitionCase")); //$NON-NLS-1$
		}
	}
	/**
	 * @see com.ibm.voicetools.editor.wizard.NewFileContentGenerator#writeXMLHeader(java.io.PrintWriter)
	 */
	public void writeXMLHeader(PrintWriter out) {
		// This overrides the header, so the plugin's current encoding is not used here.
		out.print("<?xml version=\"1.0\" encoding =\"");
		// lexicon files are always declared as UTF-8
		out.print("UTF-8");
		out.println("\"?>");
	}

}
