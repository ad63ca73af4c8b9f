/*
 * Builds a new-lexicon wizard that adds a radio group for choosing a recognition or a synthesis
 * lexicon to the base file wizard. Changing either radio button calls refreshDetailText on the
 * wizard. When the file content is generated, LexiconContentGenerator asks the wizard which button
 * is selected and writes that kind's alphabet and case strings as extra root-element attributes.
 * The XML header it writes always declares UTF-8, and the remaining hooks give the lxml content
 * type, help extension, bundle and icon.
 */
package com.ibm.voicetools.editor.lxml.wizard;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileContentGenerator;
import com.ibm.voicetools.editor.wizard.NewFileWizard;
import com.ibm.voicetools.model.lxml.contenttype.IContentTypeIdentifierForLXML;

import java.io.PrintWriter;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.osgi.framework.Bundle;

/**
 * New lexicon wizard: a lexicon for speech recognition or for speech synthesis, whose root element
 * names the alphabet and case of that kind of lexicon.
 */
public class NewLXMLFileWizard extends NewFileWizard {
	/**
	 * Only the synthesis button is kept, because the two radios share one group: when synthesis is
	 * not selected, recognition is.
	 */
	private Button synthesizerButton;

	protected void addAdditionalComposite(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(LXMLResourceHandler.getString("NewLXMLFileWizard.LexiconType")); //$NON-NLS-1$
		group.setLayout(new GridLayout());
		Button recognizerButton = new Button(group, SWT.RADIO);
		recognizerButton.setText(LXMLResourceHandler.getString("NewLXMLFileWizard.Recognition")); //$NON-NLS-1$
		// Recognition starts selected, so a lexicon made without touching the group gets
		// recognition attributes.
		recognizerButton.setSelection(true);
		recognizerButton.addSelectionListener(new DetailTextRefresher(this));
		synthesizerButton = new Button(group, SWT.RADIO);
		synthesizerButton.setText(LXMLResourceHandler.getString("NewLXMLFileWizard.Synthesis")); //$NON-NLS-1$
		synthesizerButton.addSelectionListener(new DetailTextRefresher(this));
	}

	public boolean getIsSynthesizerDesired() {
		// This is false while the button does not exist yet, so content generated then also gets
		// recognition attributes.
		return synthesizerButton != null && synthesizerButton.getSelection();
	}

	protected String getFileContent(LanguageDTD dtd) {
		return new LexiconContentGenerator(this, dtd).getNewFileContent();
	}

	protected String getContentTypeID() {
		return IContentTypeIdentifierForLXML.ContentTypeID_LXML;
	}

	protected String editorUniqueGetHelpExtensions() {
		return ".lexicon_create"; //$NON-NLS-1$
	}

	protected String editorUniqueGetHelpPlugin() {
		return LXMLResourceHandler.EDITOR_DOC_ROOT_PLUGIN;
	}

	protected Bundle getBundle() {
		return Platform.getBundle("com.ibm.voicetools.editor.lxml"); //$NON-NLS-1$
	}

	protected String getIcon() {
		return "icons/LXMLNewFile.gif"; //$NON-NLS-1$
	}

	static final class DetailTextRefresher extends SelectionAdapter {
		final NewLXMLFileWizard wizard;

		DetailTextRefresher(NewLXMLFileWizard owner) {
			wizard=owner;
		}

		public void widgetSelected(SelectionEvent evt) {
			// Ok, it's time to refresh the detail text
			//
			wizard.refreshDetailText();
		}
	}

	/**
	 * It reads the choice from the wizard when the content is generated, not when the generator is
	 * made.
	 */
	static final class LexiconContentGenerator extends NewFileContentGenerator {
		final NewLXMLFileWizard wizard;

		LexiconContentGenerator(NewLXMLFileWizard owner, LanguageDTD dtd) {
			super(dtd);
			wizard=owner;
		}

		/**
		 * @see com.ibm.voicetools.editor.wizard.NewFileContentGenerator#addAdditionalAttributes(java.io.PrintWriter)
		 */
		protected void addAdditionalAttributes(PrintWriter out) {
			// The output is a space, then the alphabet string, a space and the case string of the
			// chosen kind.
			out.print(" ");//$NON-NLS-1$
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
			// The header comes out as <?xml version="1.0" encoding ="UTF-8"?>, followed by a line
			// break.
			out.print("<?xml version=\"1.0\" encoding =\"");
			// lexicon files are always declared as UTF-8
			out.print("UTF-8");
			out.println("\"?>");
		}

	}
}
