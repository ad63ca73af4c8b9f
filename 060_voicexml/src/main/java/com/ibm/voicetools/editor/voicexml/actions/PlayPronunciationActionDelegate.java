/*
 * Connects a workbench editor action to VoiceXMLPronunciationAction for playing a pronunciation,
 * in the same way as GeneratePoolPronunciationActionDelegate. setActiveEditor keeps the text
 * editor of a multi-page structured text editor. run creates a new pronunciation action for it
 * each time and invokes pronunciationAction while a busy cursor shows. setActiveEditor has to
 * supply such an editor before run is called.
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

public class PlayPronunciationActionDelegate implements IEditorActionDelegate {

	private IEditorPart editor;

	/**
	 * Assigned only for a StructuredTextMultiPageEditorPart; other editors leave the previous
	 * value.
	 */
	StructuredTextEditor textEditor = null;

	public PlayPronunciationActionDelegate() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {

		// The Display for the busy cursor comes from the text viewer's control.
		Display display = ((SourceViewer) textEditor.getTextViewer())
				.getControl().getDisplay();

		// showWhile runs the Runnable synchronously and returns once it finishes.
		BusyIndicator.showWhile(display, new Runnable() {

			public void run() {

				// action type 5: play the pronunciation
				PronunciationAction playPronunciationAction = new VoiceXMLPronunciationAction(
						VoiceXMLResourceHandler.getResourceBundle(),
						"VoiceXMLPlayPronunciationAction.", textEditor,
						5);
				playPronunciationAction.pronunciationAction();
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
			// Run reads this field, so the most recently activated structured editor is the one
			// acted on.
			textEditor = ((StructuredTextMultiPageEditorPart) targetEditor)
					.getTextEditor();
		}
	}

}
