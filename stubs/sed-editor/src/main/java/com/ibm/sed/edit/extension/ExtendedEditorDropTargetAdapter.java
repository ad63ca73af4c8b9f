/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.extension;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/** Drops into a structured editor's viewer. */
public class ExtendedEditorDropTargetAdapter extends DropTargetAdapter {
	private Object targetEditor;
	private Object textViewer;

	public Transfer[] getTransfers() {
		return new Transfer[] {TextTransfer.getInstance(), FileTransfer.getInstance()};
	}

	public void setTargetEditor(IExtendedSimpleEditor editor) {
		this.targetEditor = editor;
	}

	public void setTextViewer(Object viewer) {
		this.textViewer = viewer;
	}
}
