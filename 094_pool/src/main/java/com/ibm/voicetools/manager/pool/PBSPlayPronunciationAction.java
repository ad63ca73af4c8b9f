/*
 * Menu action that passes its stored source viewer to the pool editor's
 * processPlayPronunciationAction when run. The editor and viewer are fixed when the action is
 * constructed.
 */
package com.ibm.voicetools.manager.pool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Plays the pronunciation of the entry on the caret line.
 */
public class PBSPlayPronunciationAction extends Action {
	private ISourceViewer viewer;

	protected PoolEditor editor;

	public PBSPlayPronunciationAction(PoolEditor editor, String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
		this.editor = editor;
	}

	public void run() {
		editor.processPlayPronunciationAction(viewer);
	}
}
