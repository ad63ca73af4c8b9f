package com.ibm.voicetools.editor.graphical.parts;

import java.util.List;

import org.eclipse.gef.ui.parts.GraphicalEditorWithPalette;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * A graphical editor with a palette that may also be a page of a multi-page editor: its
 * selection actions follow the selection while it, or the multi-page editor holding it, is the
 * active editor.
 */
public abstract class GenericGraphicalEditorWithPalette extends GraphicalEditorWithPalette
		implements IGraphicalEditorWithActions {

	/**
	 * The name of this editor, or of its page in a multi-page editor.
	 */
	public abstract String getPageName();

	public IAction getAction(String key) {
		return getActionRegistry().getAction(key);
	}

	public List getPropertyActions() {
		return super.getPropertyActions();
	}

	public List getSelectionActions() {
		return super.getSelectionActions();
	}

	public List getStackActions() {
		return super.getStackActions();
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		IWorkbenchPart active = getSite().getPage().getActiveEditor();
		if (active == this || (getSite() instanceof MultiPageEditorSite
				&& active == ((MultiPageEditorSite) getSite()).getMultiPageEditor()))
			updateActions(getSelectionActions());
	}
}
