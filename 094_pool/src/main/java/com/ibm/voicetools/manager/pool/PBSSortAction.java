/*
 * Menu action that passes its stored source viewer to the pool editor's processSortAction when
 * run. The editor and viewer are fixed at construction.
 */
package com.ibm.voicetools.manager.pool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Sorts the entries of the pool.
 */
public class PBSSortAction extends Action {
	private ISourceViewer viewer;

	protected PoolEditor editor;

	public PBSSortAction(PoolEditor editor, String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
		this.editor = editor;
	}

	public void run() {
		editor.processSortAction(viewer);
	}
}
