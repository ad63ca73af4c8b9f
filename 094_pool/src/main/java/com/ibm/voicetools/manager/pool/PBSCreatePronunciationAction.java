package com.ibm.voicetools.manager.pool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Composes the pronunciation of the word on the caret line and applies it to the editor.
 */
public class PBSCreatePronunciationAction extends Action {
	private ISourceViewer viewer;

	protected PoolEditor editor;

	public PBSCreatePronunciationAction(PoolEditor editor, String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
		this.editor = editor;
	}

	public void run() {
		editor.processCreatePronunciationAction(viewer);
	}
}
