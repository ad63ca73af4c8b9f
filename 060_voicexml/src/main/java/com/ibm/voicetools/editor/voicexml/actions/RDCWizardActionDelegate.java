/*
 * Bridges an editor action contribution to RDCWizardAction. setActiveEditor remembers the text
 * page of a multi-page structured editor, and run builds a fresh RDCWizardAction for that page and
 * runs it under a busy cursor.
 */
package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * This is the Action for the RDC Wizard
 * @see IEditorActionDelegate
 */
public class RDCWizardActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor;
	StructuredTextEditor textEditor = null;

	/**
	 * Constructor for RDCWizardActionDelegate
	 */
	public RDCWizardActionDelegate() {
		super();
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// BusyIndicator.showWhile runs the runnable synchronously on the editor's display;
		// textEditor must already have been set by setActiveEditor.
		BusyIndicator.showWhile(((SourceViewer)textEditor.getTextViewer()).getControl().getDisplay(),
			new Runnable() {
				public void run() { 
					// A new action on each run means its JSV flag starts false every time; the
					// prefix is prepended to the keys the action reads from the bundle.
					new RDCWizardAction(VoiceXMLResourceHandler.getResourceBundle(),
										".",
										textEditor).run();
				}
		});
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/*
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart editor) {
		this.editor = editor;
		if(editor instanceof StructuredTextMultiPageEditorPart)	{
			// Other editor types leave textEditor holding whatever it held before.
			textEditor = ((StructuredTextMultiPageEditorPart)editor).getTextEditor();
		}
	}
}
