/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.ui;

import java.util.ResourceBundle;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/** Save of a multi-page editor: saves the editor part the text editor sits in. */
public class MultiPageEditorSaveAction extends TextEditorAction {
	private IEditorPart editorPart;

	public MultiPageEditorSaveAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	public void setEditorPart(IEditorPart editorPart) {
		this.editorPart = editorPart;
	}

	public void run() {
		IEditorPart part = editorPart != null ? editorPart : getTextEditor();
		part.getSite().getPage().saveEditor(part, false);
	}
}
