/*
 * Action delegate that tracks the text page of the active multi-page structured editor. When run,
 * it creates a VoiceXMLPronunciationAction for that page and calls pronunciationAction while a
 * busy cursor is shown.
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
 * This is the Action for verifying pronunciations
 * @see IEditorActionDelegate
 */
public class VerifyPronunciationActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor;
	StructuredTextEditor textEditor = null;

	/**
	 * Constructor for VerifyPronunciationActionDelegate
	 */
	public VerifyPronunciationActionDelegate() {
		super();
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// textEditor must already be set by setActiveEditor; the display comes from the text
		// viewer's control, and showWhile runs the work synchronously on it.
		BusyIndicator.showWhile(((SourceViewer)textEditor.getTextViewer()).getControl().getDisplay(),
			new Runnable() {
				public void run() { 
					// The prefix selects the VoiceXMLVerifyPronunciationAction. entries in the
					// resource bundle, and a new action is built on each run, so its run-once flag
					// starts fresh.
					new VoiceXMLPronunciationAction(VoiceXMLResourceHandler.getResourceBundle(),
										"VoiceXMLVerifyPronunciationAction.",
										textEditor, 3).pronunciationAction();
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
			textEditor = ((StructuredTextMultiPageEditorPart)editor).getTextEditor();
		}
	}

}
