/*
 * Editor action delegate that opens the file referenced by a grammar element by running an
 * EditGrammarFileAction on the current structured text editor. setActiveEditor records the part,
 * and for multi-page structured editors it also records the inner text editor and its viewer. run
 * refuses with an error dialog unless both the part and the text editor are set.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.voicetools.editor.voicexml.actions.EditFileAction;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class EditGrammarFileActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor = null;
	StructuredTextEditor textEditor = null;
	StructuredTextViewer textViewer = null;

	public void run(IAction action) {
		// Both fields are checked. A non-multi-page part sets editor but leaves textEditor
		// unchanged, so textEditor can still be null at this point.
		if (editor == null || textEditor == null) {
			VoiceXMLResourceHandler.displayErrorDialog(
					"EditGrammarFileErrorTitle",
					"EidtGrammarFileErrorEditorNotFound");
			return;
		}
		BusyIndicator.showWhile(((SourceViewer) textEditor.getTextViewer())
				.getControl().getDisplay(), new Runnable() {
			public void run() {
				// The key prefix "EditGrammarFile." selects this action's resource strings. A new
				// action is built for each run.
				EditFileAction editAudioFileAction = new EditGrammarFileAction(
						VoiceXMLResourceHandler.getResourceBundle(),
						"EditGrammarFile.", textEditor);
				editAudioFileAction.run();
			}
		});
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActiveEditor(IAction action, IEditorPart editor) {
		this.editor = editor;
		if (editor instanceof StructuredTextMultiPageEditorPart) {
			textEditor = ((StructuredTextMultiPageEditorPart) editor)
					.getTextEditor();
			// Caches the viewer next to the editor. It is refreshed only inside this branch,
			// together with textEditor.
			textViewer = textEditor.getTextViewer();
		}
	}
}
