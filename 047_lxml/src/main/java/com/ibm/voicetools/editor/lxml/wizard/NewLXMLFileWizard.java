package com.ibm.voicetools.editor.lxml.wizard;

import com.ibm.voicetools.editor.lxml.nls.LXMLResourceHandler;
import com.ibm.voicetools.editor.registry.LanguageDTD;
import com.ibm.voicetools.editor.wizard.NewFileWizard;
import com.ibm.voicetools.model.lxml.contenttype.IContentTypeIdentifierForLXML;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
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
	private Button synthesizerButton;

	protected void addAdditionalComposite(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(LXMLResourceHandler.getString("NewLXMLFileWizard.LexiconType")); //$NON-NLS-1$
		group.setLayout(new GridLayout());
		Button recognizerButton = new Button(group, SWT.RADIO);
		recognizerButton.setText(LXMLResourceHandler.getString("NewLXMLFileWizard.Recognition")); //$NON-NLS-1$
		recognizerButton.setSelection(true);
		recognizerButton.addSelectionListener(new NewLXMLFileWizard$1(this));
		synthesizerButton = new Button(group, SWT.RADIO);
		synthesizerButton.setText(LXMLResourceHandler.getString("NewLXMLFileWizard.Synthesis")); //$NON-NLS-1$
		synthesizerButton.addSelectionListener(new NewLXMLFileWizard$2(this));
	}

	public boolean getIsSynthesizerDesired() {
		return synthesizerButton != null && synthesizerButton.getSelection();
	}

	protected String getFileContent(LanguageDTD dtd) {
		return new NewLXMLFileWizard$3(this, dtd).getNewFileContent();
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
}
