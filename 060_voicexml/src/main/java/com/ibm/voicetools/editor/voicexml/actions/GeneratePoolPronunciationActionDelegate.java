/*
 * Connects a workbench editor action to VoiceXMLPronunciationAction for generating word pool
 * pronunciations. setActiveEditor stores the text editor of a multi-page structured text editor.
 * run builds a new pronunciation action on that editor and calls pronunciationAction while a busy
 * cursor shows. run needs setActiveEditor to have supplied a structured editor first, as it reads
 * textEditor directly.
 */
package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class GeneratePoolPronunciationActionDelegate implements IEditorActionDelegate {

	private IEditorPart editor;

	/**
	 * Set only for a StructuredTextMultiPageEditorPart; any other editor leaves the earlier value
	 * in place.
	 */
	StructuredTextEditor textEditor = null;

	public GeneratePoolPronunciationActionDelegate() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {

		// The busy cursor is shown on the display of the editor's text viewer control.
		Display display = ((SourceViewer) textEditor.getTextViewer())
				.getControl().getDisplay();

		// showWhile runs the Runnable on the calling thread and returns only after it finishes.
		BusyIndicator.showWhile(display, new Runnable() {

			public void run() {

				// action type 6: generate pronunciations for the word pool
				PronunciationAction generatePoolPronunciationAction = new VoiceXMLPronunciationAction(
						VoiceXMLResourceHandler.getResourceBundle(),
						"VoiceXMLGeneratePoolPronunciationAction.", textEditor,
						6);
				generatePoolPronunciationAction.pronunciationAction();
			}
		});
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
			// Taking the text editor here, not in run, lets run act on whichever structured editor
			// was made active last.
			textEditor = ((StructuredTextMultiPageEditorPart) targetEditor)
					.getTextEditor();
		}
	}

}
