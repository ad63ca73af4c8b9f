/*
 * Editor action delegate that runs the compose variant of VoiceXMLPronunciationAction against the
 * structured text editor held by the active multi-page editor. The workbench calls setActiveEditor
 * first, which captures that text editor. Then run uses it both to reach the display for the busy
 * cursor and as the target of the pronunciation action.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.editor.voicexml.actions.PronunciationAction;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ComposePronunciationActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor = null;
	StructuredTextEditor textEditor = null;

	/**
	 * Builds a new VoiceXMLPronunciationAction on every run, with the prefix
	 * "VoiceXMLCreatePronunciationAction." and the integer 2 (the sibling delegates pass 5 and 6).
	 * The busy cursor stays on the viewer's display until pronunciationAction returns.
	 */
	public void run(IAction action) {
		BusyIndicator.showWhile(((SourceViewer) textEditor.getTextViewer())
				.getControl().getDisplay(), new Runnable() {
			public void run() {
				PronunciationAction pronunciationAction = new VoiceXMLPronunciationAction(
						VoiceXMLResourceHandler.getResourceBundle(),
						"VoiceXMLCreatePronunciationAction.", textEditor,
						2);
				pronunciationAction.pronunciationAction();
			}
		});
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * textEditor changes only when the part is a StructuredTextMultiPageEditorPart, so switching
	 * to another kind of editor keeps the previously captured text editor.
	 */
	public void setActiveEditor(IAction action, IEditorPart editor) {
		this.editor = editor;
		if (editor instanceof StructuredTextMultiPageEditorPart)
			textEditor = ((StructuredTextMultiPageEditorPart) editor)
					.getTextEditor();
	}
}
