/*
 * Supplies the grammar editor's action bars with GEF retarget actions for delete, undo, redo, zoom
 * in, zoom out and print, which forward to the active part's own handlers. buildActions registers
 * each only when no action with that id exists yet, so building again adds no duplicates. The
 * toolbar gets delete, undo, redo and the two zoom actions, while print is registered but not
 * placed there. The cool bar, menu and status line contributions are left to the superclass.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import com.ibm.voicetools.editor.graphical.actions.DynamicFullEditorPageActionBarContributor;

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
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

public class GraphicalGrammarBuilderActionBarContributor
extends DynamicFullEditorPageActionBarContributor
{
	protected void buildActions() {

		
		if (getAction(ActionFactory.DELETE.getId()) == null) {
			RetargetAction action = new DeleteRetargetAction();
			addRetargetAction(action);
		}
		if (getAction(ActionFactory.UNDO.getId()) == null) {
			RetargetAction action = new UndoRetargetAction();
			addRetargetAction(action);
		}
		if (getAction(ActionFactory.REDO.getId()) == null) {
			RetargetAction action = new RedoRetargetAction();
			addRetargetAction(action);
		}
		if (getAction(GEFActionConstants.ZOOM_IN) == null) {
			RetargetAction action = new ZoomInRetargetAction();
			addRetargetAction(action);
		}
		if (getAction(GEFActionConstants.ZOOM_OUT) == null) {
			RetargetAction action = new ZoomOutRetargetAction();
			addRetargetAction(action);
		}
		if (getAction(ActionFactory.PRINT.getId()) == null) {
			RetargetAction action = new PrintRetargetAction();
			addRetargetAction(action);
		}

	}

	public void contributeToCoolBar(ICoolBarManager coolBar) {
		super.contributeToCoolBar(coolBar);
	}
	
	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);
	}

	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		super.contributeToStatusLine(statusLineManager);
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// Each getAction call expects buildActions to have registered that id already; otherwise a
		// null would be handed to the toolbar manager.
		toolBarManager.add(getAction(ActionFactory.DELETE.getId()));
		toolBarManager.add(getAction(ActionFactory.UNDO.getId()));
		toolBarManager.add(getAction(ActionFactory.REDO.getId()));
		toolBarManager.add(getAction(GEFActionConstants.ZOOM_IN));
		toolBarManager.add(getAction(GEFActionConstants.ZOOM_OUT));
	}
}
