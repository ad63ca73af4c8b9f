package com.ibm.voicetools.editor.vxml;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * A version of IAction and IUpdate that allow for the constructor to be called with proper
 * arguments.
 */
public interface IActionInit extends IAction, IUpdate {

	/**
	 * The action initializer.
	 * 
	 * @param editor
	 *            the text editor
	 * @param ruler
	 *            the vertical ruler
	 */
	public void init(ITextEditor editor, IVerticalRulerInfo ruler);
}
