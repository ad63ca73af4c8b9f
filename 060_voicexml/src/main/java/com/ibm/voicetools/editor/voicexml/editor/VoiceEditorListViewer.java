/*
 * A list viewer for unknown-word content that records the editor's caret offset through
 * setCaretPosition and wraps each update so the input's model and the node at that offset are
 * fetched before the update runs.
 */
package com.ibm.voicetools.editor.voicexml.editor;

import com.ibm.sed.model.StructuredModel;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordsContent;
import com.ibm.voicetools.ide.views.unknownwords.ToolsSourceEditorListViewer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class VoiceEditorListViewer extends ToolsSourceEditorListViewer {

	protected int fCaretPosition;

	public VoiceEditorListViewer(Composite parent) {
		super(parent);
	}

	public VoiceEditorListViewer(List list) {
		super(list);
	}

	/**
	 * The input must be an UnknownWordsContent or null; updateCode always runs, even when there is
	 * no input.
	 */
	protected void preservingSelection(Runnable updateCode) {
		Object input = getInput();
		UnknownWordsContent uwc = (UnknownWordsContent) input;
		StructuredModel sm = null;
		if(uwc != null)
			sm = uwc.getModel();
		if(uwc != null)
			uwc.getUnknownWordsList();
		if(sm != null)
			sm.getNode(fCaretPosition);
		updateCode.run();
	}

	public void setCaretPosition(int position) {
		fCaretPosition = position;
	}

	protected void setRepaint(boolean redraw) {
		getControl().setRedraw(redraw);
	}

}
