/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/** Base of the breakpoint actions of the ruler: knows the editor and the ruler line clicked. */
public class BreakpointRulerAction extends Action {
	protected final ITextEditor editor;
	protected final IVerticalRulerInfo rulerInfo;

	public BreakpointRulerAction(IVerticalRulerInfo rulerInfo, ITextEditor editor) {
		this.editor = editor;
		this.rulerInfo = rulerInfo;
	}

	public static String getFileExtension(org.eclipse.ui.IEditorInput input) {
		String name = input == null ? null : input.getName();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1);
	}
}
