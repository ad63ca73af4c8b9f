/*
 * Runs XML validation on the file open in the active multi-page structured text editor. The
 * workbench calls setActiveEditor first, which records the editor part and, when it is a
 * multi-page structured editor, its inner text editor. run then uses that text editor for three
 * things: the display to show a busy cursor on, the file behind its input, and its structured
 * model. Validation itself is handed to ValidateXMLAction, and each missing piece along the way
 * shows the same error dialog instead.
 */
package com.ibm.voicetools.voicexml.actions;

import com.ibm.etools.xml.common.ui.actions.ValidateXMLAction;
import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.model.StructuredModel;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

public class ValidateFileActionDelegate implements IEditorActionDelegate
{

	private IEditorPart editor;
	/**
	 * Assigned only in setActiveEditor for multi-page structured editors, so it stays null until
	 * one has been active and otherwise keeps the last value set.
	 */
	StructuredTextEditor textEditor = null;

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action)
	{
		if (textEditor == null)
		{
			VoiceXMLResourceHandler.displayErrorDialog(
				"ValidateXMLErrorTitle",
				"ValidateXMLFileErrorEditorNotFound");
		}
		else
		{
			// showWhile runs the runnable on the calling thread while a busy cursor shows on the
			// display of the text viewer's control, so validation has finished when run returns.
			BusyIndicator.showWhile(
				((SourceViewer) textEditor.getTextViewer()).getControl().getDisplay(),
				new Runnable()
				{
					public void run()
					{
						if (editor != null)
						{
							IFile file = null;
							IEditorInput editorInput =
								((EditorPart) textEditor).getEditorInput();
							// Only file-backed inputs yield a workspace file; any other input
							// leaves file null and ends in the error dialog below.
							if (editorInput instanceof IFileEditorInput)
							{
								file = ((IFileEditorInput) editorInput).getFile();
							}
							if (file == null)
							{
								VoiceXMLResourceHandler.displayErrorDialog(
									"ValidateXMLErrorTitle",
									"ValidateXMLFileErrorEditorNotFound");
							}
							else
							{
								StructuredModel model = textEditor.getModel();
								if (model == null)
								{
									VoiceXMLResourceHandler.displayErrorDialog(
										"ValidateXMLErrorTitle",
										"ValidateXMLFileErrorEditorNotFound");
								}
								else
								{
									ValidateXMLAction validateXMLAction = new ValidateXMLAction();
									validateXMLAction.setInput(file, model, true);
									validateXMLAction.run();
								}
							}
						}
					}
				});
		}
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
			textEditor = editorPart.getTextEditor();
		}
	}

}
