package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.sed.editor.StructuredTextViewer;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Editor action delegate that opens the file referenced by the element
 * at the current text position.
 */

public class EditReferencedFileActionDelegate implements IEditorActionDelegate {
	// the current editor
	private IEditorPart editor;

	StructuredTextEditor textEditor = null;

	StructuredTextViewer textViewer = null;

public EditReferencedFileActionDelegate() {
	super();
}

/**
 * @see org.eclipse.ui.IActionDelegate#run(IAction)
 */
public void run(IAction action) {
	// editor stays null until setActiveEditor has been called.
	if (editor == null || textEditor == null) {
		CCXMLResourceHandler.displayErrorDialog("EditReferencedFileErrorTitle", "EidtGrammarFileErrorEditorNotFound"); //$NON-NLS-1$
		return;
	}
	
	Runnable runnable = new  Runnable()
	{
		public void run() {

			// A new action is built for every run, using the "EditReferencedFile." prefix of the
			// CCXML bundle.
			EditFileAction actionToDo = new  
			EditReferencedFileAction(CCXMLResourceHandler.getResourceBundle(),
					"EditReferencedFile.",  //$NON-NLS-1$
					textEditor);
			actionToDo.run();
		}
	};
	SourceViewer textViewer = (SourceViewer) textEditor.getTextViewer();
	// The action runs synchronously on this display, with a busy cursor shown until it returns.
	BusyIndicator.showWhile(textViewer.getControl().getDisplay(), runnable);  
	
}

/**
 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
 */
public void selectionChanged(IAction action, ISelection selection) {
}

/**
 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
 */
public void setActiveEditor(IAction action, IEditorPart targetEditor) {
	this.editor = targetEditor;
	// Only multi-page structured editors set textEditor and textViewer. For other editors they
	// are cleared.
	if (targetEditor instanceof StructuredTextMultiPageEditorPart) {
		textEditor = (StructuredTextEditor) ((StructuredTextMultiPageEditorPart) targetEditor).getTextEditor();
        textViewer = (StructuredTextViewer) textEditor.getTextViewer();  
	} else {
		textEditor = null;
		textViewer = null;
	}
}
}
