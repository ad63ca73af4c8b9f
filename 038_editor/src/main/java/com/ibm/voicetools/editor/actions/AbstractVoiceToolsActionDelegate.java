/*
 * Base class for editor action delegates that tracks the active editor part and the structured XML
 * source editor behind it. Each setActiveEditor call records the part. It then resolves a
 * StructuredTextEditor either directly or through a multi-page XML editor's adapter, and clears it
 * for any other editor. Subclasses read both through the getters and hasX checks, and use
 * runWhileBusy to run work under a busy cursor on the source viewer's display.
 */
package com.ibm.voicetools.editor.actions;

import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public abstract class AbstractVoiceToolsActionDelegate implements IEditorActionDelegate {

	private IEditorPart editor;

	private StructuredTextEditor textEditor = null;

	/**
	 * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) 
	{
		{
			// This must run before the multi-page branch, because that branch reads the field
			// editor rather than the parameter.
			setEditor(targetEditor);
			if(targetEditor instanceof XMLMultiPageEditorPart) {
				// The multi-page XML editor hands out its source page through
				// getAdapter(ITextEditor.class); the cast assumes that adapter is a
				// StructuredTextEditor.
				setTextEditor((StructuredTextEditor)((XMLMultiPageEditorPart)editor).getAdapter(ITextEditor.class));
			}	else if (targetEditor instanceof StructuredTextEditor) {
				setTextEditor((StructuredTextEditor)targetEditor);
			}	else {
				// Any other editor, or null, clears the text editor, so hasTextEditor returns
				// false and getDisplay returns null.
				setTextEditor(null);
			}
		}
	}
	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) 
	{
	}
	
	protected void setEditor(IEditorPart targetEditor)
	{
		editor = targetEditor;
	}
	
	/**
	 * Gets the editor.
	 * @return Returns a IEditorPart
	 */
	protected IEditorPart getEditor() {
		return editor;
	}

	/**
	 * Sets the textEditor.
	 * @param textEditor The textEditor to set
	 */
	protected void setTextEditor(StructuredTextEditor textEditor) {
		this.textEditor = textEditor;
	}

	/**
	 * Gets the textEditor.
	 * @return Returns a StructuredTextEditor
	 */
	protected StructuredTextEditor getTextEditor() {
		return textEditor;
	}

	protected boolean hasEditor()
	{
		return editor != null;
	}
	
	protected boolean hasTextEditor()
	{
		return textEditor != null;
	}
	
	protected Display getDisplay()
	{
		// There is no display to report when no structured editor is bound.
		if (textEditor == null)
			return null;		
		return textEditor.getTextViewer().getControl().getDisplay();
	}

	protected void runWhileBusy(Runnable toBeRun)
	{
		// BusyIndicator runs toBeRun synchronously on the calling thread and shows the busy cursor
		// while it runs.
		BusyIndicator.showWhile(getDisplay(), toBeRun);
	}

}
