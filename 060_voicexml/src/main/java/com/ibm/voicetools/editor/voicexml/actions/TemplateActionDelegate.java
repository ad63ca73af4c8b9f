/*
 * Action delegate that records the text page of the active multi-page structured editor. When run,
 * it shows an error dialog if no such page has been recorded; otherwise it runs its task under a
 * busy cursor on the editor's display.
 */
package com.ibm.voicetools.editor.voicexml.actions;

import com.ibm.sed.editor.StructuredTextEditor;
import com.ibm.sed.editor.StructuredTextMultiPageEditorPart;
import com.ibm.voicetools.editor.voicexml.edit.nls.VoiceResourceHandler;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

/**
 * @see IEditorActionDelegate
 */
public class TemplateActionDelegate implements IEditorActionDelegate {
	private IEditorPart editor;
	StructuredTextEditor textEditor = null;

	/**
	 * Constructor for TemplateActionDelegate
	 */
	public TemplateActionDelegate() {
		super();
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// textEditor stays null until setActiveEditor has seen a
		// StructuredTextMultiPageEditorPart.
		if (textEditor == null)  {
        	VoiceResourceHandler.displayErrorDialog(
           		"Title",
            	"Message");		
		} else {
			BusyIndicator.showWhile(((SourceViewer)textEditor.getTextViewer()).getControl().getDisplay(),
				new Runnable() {
					public void run() { 
/*
 * do nothing
 */						
					}	
				});
		}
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
			// Any other editor leaves the earlier value in place, so a run after switching to a
			// different editor type still uses the last structured text page.
			textEditor = ((StructuredTextMultiPageEditorPart)editor).getTextEditor();
		} 
	}

}
