/*
 * Bridges a workbench editor action to EditGrammarFileAction. setActiveEditor records the target
 * editor and, for a multi-page structured text editor, its text editor and viewer. run then either
 * shows an error dialog when no editor is set, or builds and runs a grammar edit action while a
 * busy cursor shows. setActiveEditor must be called before run, since run reads the fields it
 * sets.
 */
package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class EditGrammarFileActionDelegate implements IEditorActionDelegate {

	private IEditorPart editor;

	/**
	 * Filled only when the active editor is a StructuredTextMultiPageEditorPart; any other editor
	 * leaves the earlier value, or null, in place.
	 */
	StructuredTextEditor textEditor = null;

	StructuredTextViewer textViewer = null;

	public EditGrammarFileActionDelegate() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {

		// A null editor means setActiveEditor has not supplied one, so no action is built.
		if (editor == null) {

			VoiceXMLResourceHandler.displayErrorDialog("EditGrammarFileErrorTitle", "EidtGrammarFileErrorEditorNotFound");

		} else {

			// BusyIndicator needs a Display, which is taken from the text viewer's control.
			Display display = ((SourceViewer) textEditor.getTextViewer())
					.getControl().getDisplay();

			// showWhile runs the Runnable on the calling thread and shows a busy cursor until it
			// returns.
			BusyIndicator.showWhile(display, new Runnable() {

				public void run() {

					// A new action is made on each run with the current textEditor, and
					// "EditGrammarFile." is passed with the bundle as its key prefix.
					EditGrammarFileAction editGrammarFileAction = new EditGrammarFileAction(
							VoiceXMLResourceHandler.getResourceBundle(),
							"EditGrammarFile.", textEditor);
					editGrammarFileAction.run();
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// set the editor part
		this.editor = targetEditor;
		if (targetEditor instanceof StructuredTextMultiPageEditorPart) {
			textEditor = ((StructuredTextMultiPageEditorPart) targetEditor)
					.getTextEditor();
			textViewer = textEditor.getTextViewer();
		}
	}

}
