/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/** Adds a breakpoint at the ruler line clicked; the host has no breakpoint providers, so it adds none. */
public class AddBreakpointAction extends BreakpointRulerAction {
	public AddBreakpointAction(ITextEditor editor) {
		super(null, editor);
		setEnabled(false);
	}
}
