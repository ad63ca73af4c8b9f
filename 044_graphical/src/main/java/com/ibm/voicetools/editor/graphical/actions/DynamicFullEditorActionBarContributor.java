package com.ibm.voicetools.editor.graphical.actions;

import com.ibm.voicetools.editor.multipage.IGenericDynamicPageActionContributor;

import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

public class DynamicFullEditorActionBarContributor extends GenericGraphicActionBarContributor implements IGenericDynamicPageActionContributor
{

	public DynamicFullEditorActionBarContributor() {
		super();
	}

	public void contributeToCoolBar(ICoolBarManager coolBar)
	{
		super.contributeToCoolBar(coolBar);
	}

	public void contributeToMenu(IMenuManager menuManager)
	{
		super.contributeToMenu(menuManager);
	}

	public void contributeToStatusLine(IStatusLineManager statusLineManager)
	{
		super.contributeToStatusLine(statusLineManager);
	}

	public void contributeToToolBar(IToolBarManager toolBarManager)
	{
		// the same basic buttons as the standard graphical editor
		super.contributeToToolBar(toolBarManager);
		// Each id is looked up in the registry that buildActions filled, so buildActions must have
		// run first.
		toolBarManager.add(getAction(ActionFactory.DELETE.getId()));
		toolBarManager.add(getAction(ActionFactory.UNDO.getId()));
		toolBarManager.add(getAction(ActionFactory.REDO.getId()));
		toolBarManager.add(getAction(GEFActionConstants.ZOOM_IN));
		toolBarManager.add(getAction(GEFActionConstants.ZOOM_OUT));
	}

	/**
	 * Called by editor to supply us with the action bars we fill
	 */
	public void init(IActionBars bars)
	{
		super.init(bars);
	}

	// BE CAREFUL on key mapping, with resetting  (we want retarget for our graphical editor)
	protected void buildActions()
	{
		// create each retarget action only if the registry does not have it yet
		if (getAction(ActionFactory.DELETE.getId()) == null)
			addRetargetAction(new DeleteRetargetAction());
		if (getAction(ActionFactory.UNDO.getId()) == null)
			addRetargetAction(new UndoRetargetAction());
		if (getAction(ActionFactory.REDO.getId()) == null)
			addRetargetAction(new RedoRetargetAction());
		if (getAction(GEFActionConstants.ZOOM_IN) == null)
			addRetargetAction(new ZoomInRetargetAction());
		if (getAction(GEFActionConstants.ZOOM_OUT) == null)
			addRetargetAction(new ZoomOutRetargetAction());
	}

}
