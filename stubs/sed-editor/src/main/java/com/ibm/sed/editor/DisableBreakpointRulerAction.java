/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/** Disables the breakpoints of the ruler line clicked. */
public class DisableBreakpointRulerAction extends BreakpointRulerAction {
	public DisableBreakpointRulerAction(IVerticalRulerInfo rulerInfo, ITextEditor editor) {
		super(rulerInfo, editor);
		setEnabled(false);
	}
}
