/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextViewerUndoManager;

/** Undo of a structured model's viewers: Eclipse's text undo manager. */
public class StructuredTextUndoManagerImpl extends TextViewerUndoManager implements com.ibm.sed.undo.StructuredTextUndoManager {
	public StructuredTextUndoManagerImpl() {
		super(100);
	}

	public void disconnect(ITextViewer viewer) {
		disconnect();
	}

	public org.eclipse.emf.common.command.Command getUndoCommand() {
		return null;
	}

	public org.eclipse.emf.common.command.Command getRedoCommand() {
		return null;
	}
}
