/*
 * Editor action delegate that runs an RDCWizardAction, with the key prefix ".", on the active
 * editor while a busy cursor shows. setActiveEditor keeps the editor only when the part is itself
 * a StructuredTextEditor. run relies on that editor both for the display and to build the action.
 */
package com.ibm.voicetools.voicexml.actions;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class RDCWizardActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor = null;
	StructuredTextEditor textEditor = null;

	public void run(IAction action) {
		BusyIndicator.showWhile(((SourceViewer) textEditor.getTextViewer())
				.getControl().getDisplay(), new Runnable() {
			
			public void run() {
				RDCWizardAction rDCWizardAction = new RDCWizardAction(
						VoiceXMLResourceHandler.getResourceBundle(),
						".", textEditor);
				rDCWizardAction.run();
			}
			
		});
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActiveEditor(IAction action, IEditorPart editor) {

		this.editor = editor;
		// Parts that are not a StructuredTextEditor leave textEditor unchanged, so the previous
		// editor, or null, remains.
		if(editor instanceof StructuredTextEditor)
		textEditor = (StructuredTextEditor) editor;
	}
}
