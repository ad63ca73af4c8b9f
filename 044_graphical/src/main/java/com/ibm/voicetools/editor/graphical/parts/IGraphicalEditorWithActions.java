package com.ibm.voicetools.editor.graphical.parts;

import java.util.List;

import org.eclipse.jface.action.IAction;

/**
 * A graphical editor that keeps an action registry and the ids of the actions it updates on
 * property, selection and command stack changes.
 */
public interface IGraphicalEditorWithActions {
	public IAction getAction(String key);

	public List getPropertyActions();

	public List getSelectionActions();

	public List getStackActions();
}
