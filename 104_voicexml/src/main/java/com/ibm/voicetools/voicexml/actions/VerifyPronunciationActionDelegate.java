/*
 * Starts pronunciation verification on the text editor of the active multi-page structured editor.
 * setActiveEditor records that text editor, and run builds a VoiceXMLPronunciationAction on it
 * inside a busy cursor and calls its pronunciationAction.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class VerifyPronunciationActionDelegate implements IEditorActionDelegate
{

	private IEditorPart editor;
	StructuredTextEditor textEditor = null;

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action)
	{
		BusyIndicator.showWhile(
			((SourceViewer) textEditor.getTextViewer()).getControl().getDisplay(),
			new Runnable()
			{
				public void run()
				{
					// A new action is built on every run with the VoiceXML resource bundle, the
					// key prefix "VoiceXMLVerifyPronunciationAction." and the type value 3, which
					// the constructor passes on to PronunciationAction unchanged.
					VoiceXMLPronunciationAction verifyAction =
						new VoiceXMLPronunciationAction(
							VoiceXMLResourceHandler.getResourceBundle(),
							"VoiceXMLVerifyPronunciationAction.",
							textEditor,
							3);
					verifyAction.pronunciationAction();
				}
			});
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		editor = targetEditor;
		if (targetEditor instanceof StructuredTextMultiPageEditorPart)
		{
			StructuredTextMultiPageEditorPart editorPart =
				(StructuredTextMultiPageEditorPart) targetEditor;
			// textEditor changes only for multi-page structured editors; for any other editor it
			// keeps its earlier value.
			textEditor = editorPart.getTextEditor();
		}
	}

}
