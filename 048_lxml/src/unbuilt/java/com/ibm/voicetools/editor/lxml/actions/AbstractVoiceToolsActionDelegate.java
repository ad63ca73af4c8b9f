/*
 * Base for editor action delegates that keeps the active editor and the structured text editor
 * resolved from it, which subclasses use when they run.
 */
package com.ibm.voicetools.editor.lxml.actions;

import com.ibm.sse.editor.StructuredTextEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public abstract class AbstractVoiceToolsActionDelegate
implements IEditorActionDelegate{
	protected IEditorPart editor;
	protected StructuredTextEditor textEditor = null;
	
	/**
	 * Multi-page XML editors are checked first and yield their embedded text editor, while plain
	 * structured text editors are used directly. Any other editor leaves textEditor null, so
	 * subclasses must not run against it.
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		setEditor(targetEditor);
		if (targetEditor instanceof com.ibm.xmleditor.internal.XMLMultiPageEditorPart){
			setTextEditor(((com.ibm.xmleditor.internal.XMLMultiPageEditorPart)editor).getTextEditor());
		}else if(targetEditor instanceof StructuredTextEditor){
			setTextEditor((StructuredTextEditor)targetEditor);
		}else{
			setTextEditor(null);
		}
	}
	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	protected void setEditor(IEditorPart editor){
		this.editor = editor;		
	}
	protected void setTextEditor(StructuredTextEditor editor){
		this.textEditor = editor;
	}

}
