/*
 * Menu action that passes its stored source viewer to the editor's processSortAction when run. The
 * editor and viewer are fixed when the action is constructed.
 */
package com.ibm.voicetools.manager.eci;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Sorts the entries of the dictionary.
 */
public class ECISortAction extends Action {
	private ISourceViewer viewer;

	protected ECIEditor editor;

	public ECISortAction(ECIEditor editor, String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
		this.editor = editor;
	}

	public void run() {
		editor.processSortAction(viewer);
	}
}
