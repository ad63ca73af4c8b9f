package com.ibm.voicetools.manager.eci;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Plays the pronunciation of the entry on the caret line.
 */
public class ECIPlayPronunciationAction extends Action {
	private ISourceViewer viewer;

	protected ECIEditor editor;

	public ECIPlayPronunciationAction(ECIEditor editor, String label, ISourceViewer viewer) {
		super(label);
		this.viewer = viewer;
		this.editor = editor;
	}

	public void run() {
		editor.processPlayPronunciationAction(viewer);
	}
}
