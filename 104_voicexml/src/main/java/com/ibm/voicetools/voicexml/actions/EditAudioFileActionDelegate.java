/*
 * Editor action delegate that runs an EditAudioFileAction on the structured text editor of the
 * active multi-page editor. setActiveEditor captures that editor. Then run either reports that
 * there is no editor and stops, or runs the action under a busy cursor on the viewer's display.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.editor.voicexml.actions.EditFileAction;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class EditAudioFileActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor = null;
	StructuredTextEditor textEditor = null;

	public void run(IAction action) {
		// textEditor stays null until setActiveEditor has seen a
		// StructuredTextMultiPageEditorPart, and run cannot reach a display or a selection without
		// it.
		if (textEditor == null) {
			VoiceXMLResourceHandler.displayErrorDialog(
					"EditAudioFileErrorTitle",
					"EidtAudioFileErrorEditorNotFound");
			return;
		}
		BusyIndicator.showWhile(((SourceViewer) textEditor.getTextViewer())
				.getControl().getDisplay(), new Runnable() {
			public void run() {
				// A fresh EditAudioFileAction with the key prefix "EditAudioFile." is built each
				// time, so no action state carries over between runs.
				EditFileAction editAudioFileAction = new EditAudioFileAction(
						VoiceXMLResourceHandler.getResourceBundle(),
						"EditAudioFile.", textEditor);
				editAudioFileAction.run();
			}
		});
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActiveEditor(IAction action, IEditorPart editor) {
		this.editor = editor;
		if (editor instanceof StructuredTextMultiPageEditorPart)
			textEditor = ((StructuredTextMultiPageEditorPart) editor)
					.getTextEditor();
	}
}
