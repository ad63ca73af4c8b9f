/*
 * Runs XML validation on the file behind the active CCXML editor. setActiveEditor must run first:
 * it records the editor and, only for a structured multi-page editor, that editor's text page. run
 * then reads the page's input file and structured model and hands both to a new validation action
 * while a busy cursor shows. A missing text page, file or model produces the same error dialog,
 * and nothing is validated.
 */
package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.etools.xml.common.ui.actions.ValidateXMLAction;
import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.model.StructuredModel;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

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

public class ValidateFileActionDelegate implements IEditorActionDelegate {

	private IEditorPart editor;
	/**
	 * Null whenever the active editor is not a structured multi-page editor.
	 */
	StructuredTextEditor textEditor = null;

	public ValidateFileActionDelegate() {
		super();
	}

	public void run(IAction action) {
		// This check must come before the busy indicator, because the display is reached through
		// this editor's viewer.
		if(textEditor == null) {
			CCXMLResourceHandler.displayErrorDialog("ValidateXMLErrorTitle", "ValidateXMLFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// showWhile runs the Runnable on the calling thread and shows the busy cursor until it
		// returns.
		BusyIndicator.showWhile(((SourceViewer)textEditor.getTextViewer()).getControl().getDisplay(), new Runnable() {
			public void run() {
				if (null != editor) {
					IFile file = null;
					IEditorInput input = ((EditorPart)textEditor).getEditorInput();
					// Only workspace file inputs can be validated; any other input leaves file
					// null and leads to the error dialog.
					if (input instanceof IFileEditorInput) {
						file = ((IFileEditorInput)input).getFile();
					}

					if (file == null) {
						CCXMLResourceHandler.displayErrorDialog("ValidateXMLErrorTitle", "ValidateXMLFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					StructuredModel model = textEditor.getModel();
					if (model == null) {
						CCXMLResourceHandler.displayErrorDialog("ValidateXMLErrorTitle", "ValidateXMLFileErrorEditorNotFound"); //$NON-NLS-1$ //$NON-NLS-2$
						return;
					}
					ValidateXMLAction validateXMLAction = new ValidateXMLAction();
					validateXMLAction.setInput(file, model, true);
					validateXMLAction.run();
				}
			}
		});
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	/**
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = targetEditor;
		// Reset first so that a non-structured editor does not keep the previous editor's text
		// page.
		textEditor = null;
		if(targetEditor instanceof StructuredTextMultiPageEditorPart) {
			textEditor = ((StructuredTextMultiPageEditorPart)targetEditor).getTextEditor();
		}
	}

}
