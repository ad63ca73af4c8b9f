package com.ibm.voicetools.sed.editor;

import com.ibm.sed.model.StructuredModel;
import com.ibm.voicetools.ide.views.unknownwords.ToolsSourceEditorListViewer;
import com.ibm.voicetools.editor.voicexml.view.unknownwords.UnknownWordsContent;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * List viewer for the unknown words of a voice editor.
 */
public class VoiceEditorListViewer extends ToolsSourceEditorListViewer {

	/** caret position */
	protected int fCaretPosition;

	/**
	 * @param list
	 *            org.eclipse.swt.widgets.List
	 */
	public VoiceEditorListViewer(List list) {
		super(list);
	}

	/**
	 * @param parent
	 *            org.eclipse.swt.widgets.Composite
	 */
	public VoiceEditorListViewer(Composite parent) {
		super(parent);
	}

	/**
	 * Overridden to run the update code without restoring the selection.
	 */
	protected void preservingSelection(Runnable updateCode) {
		// Selection is neither saved nor restored: the update runs directly, so the list selection
		// afterwards is whatever the update leaves.
		Object input = getInput();
		StructuredModel model = null;
		if (input != null)
			model = ((UnknownWordsContent) input).getModel();
		
		Object bag = null;
		if (input != null) {
			((UnknownWordsContent) input).getUnknownWordsList();
		}
		Object node = null;
		if (model != null) {
			model.getNode(this.fCaretPosition);
		}
		updateCode.run();
	}

	/**
	 * Caret offset in the document, read in preservingSelection when the input has a model.
	 */
	public void setCaretPosition(int i) {
		this.fCaretPosition = i;
	}

	/**
	 * Control representation of the viewer may need to be told to repaint
	 */
	protected void setRepaint(boolean state) {
		// Passing false suspends painting of the list control until true is passed again, so calls
		// must be paired.
		getControl().setRedraw(state);
	}

}
