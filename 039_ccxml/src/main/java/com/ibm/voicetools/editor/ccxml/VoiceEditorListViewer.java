/*
 * List viewer for the voice tools unknown-words views that records a caret offset and lets callers
 * suspend or resume painting of its SWT control.
 */
package com.ibm.voicetools.editor.ccxml;

import com.ibm.voicetools.ide.views.unknownwords.ToolsSourceEditorListViewer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

public class VoiceEditorListViewer extends ToolsSourceEditorListViewer {

	protected int fCaretPosition;
		
	public VoiceEditorListViewer(Composite parent) {
		super(parent);
	}
	
	public VoiceEditorListViewer(List list) {
		super(list);
	}		
	
	public void setCaretPosition(int offset) {
		fCaretPosition = offset;	
	}
	
	/**
	 * Passing false stops redrawing until this is called with true.
	 */
	protected void setRepaint(boolean value) {
		Control control = getControl();
		control.setRedraw(value);
	}		
}
