/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.undo;

import org.eclipse.jface.text.ITextViewer;

/** The undo manager a structured model shares among its viewers. */
public interface StructuredTextUndoManager extends org.eclipse.jface.text.IUndoManager {
	void disconnect(ITextViewer viewer);

	org.eclipse.emf.common.command.Command getUndoCommand();

	org.eclipse.emf.common.command.Command getRedoCommand();
}
