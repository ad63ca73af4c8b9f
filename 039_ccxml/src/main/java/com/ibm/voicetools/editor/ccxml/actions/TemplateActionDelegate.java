/*
 * Acts as the editor action for CCXML templates: setActiveEditor takes the text page from a
 * multi-page structured editor, and run needs that page, showing an error dialog when it is
 * missing. Otherwise run executes its runnable under a busy indicator on that page's display.
 */
package com.ibm.voicetools.editor.ccxml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.editor.ccxml.edit.nls.CCXMLResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * Editor action delegate for CCXML templates; the action itself
 * does no processing yet.
 */

public class TemplateActionDelegate implements IEditorActionDelegate {
	// the current editor
	private IEditorPart editor;

	StructuredTextEditor textEditor = null;

public TemplateActionDelegate() {
	super();
}

/**
 * @see org.eclipse.ui.IActionDelegate#run(IAction)
 */
public void run(IAction action) {
	// textEditor stays null until setActiveEditor receives a StructuredTextMultiPageEditorPart,
	// and the viewer below is reached only through it.
	if (textEditor == null) {
		CCXMLResourceHandler.displayErrorDialog("Title", "Message"); //$NON-NLS-1$ //$NON-NLS-2$
		return;
	}
	
	Runnable runnable = new  Runnable()
	{
		public void run() {
		}
	};
	SourceViewer textViewer = (SourceViewer) textEditor.getTextViewer();
	// showWhile runs the runnable on this thread and shows a busy cursor on the display until it
	// returns.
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
	if (targetEditor instanceof StructuredTextMultiPageEditorPart) {
		textEditor = (StructuredTextEditor) ((StructuredTextMultiPageEditorPart) targetEditor).getTextEditor();
	}
}
}
