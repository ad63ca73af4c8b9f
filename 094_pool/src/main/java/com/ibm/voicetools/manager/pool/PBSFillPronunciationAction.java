package com.ibm.voicetools.manager.pool;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Fill Pronunciation Action
 */
public class PBSFillPronunciationAction extends Action {
	private ISourceViewer viewer;

	protected PoolEditor editor = null;

	/**
	 * The constructor.
	 */
	public PBSFillPronunciationAction(PoolEditor editor, String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
		this.editor=editor;
	}
	/**
	 * Constructor: doesnt reference editor
	 * 
	 * @param label
	 * @param viewer
	 */
	public PBSFillPronunciationAction(String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
	}
	/**
	 * Runs the action.
	 */
	public void run() {
				
		// Only valid when the action was built with an editor; the two-argument constructor leaves
		// editor null, and this call does not check it.
		editor.processFillPronunciationAction(viewer);
				
	}
}
