/*
 * Builds the graphical editor's context menu from actions held in a shared action registry. Each
 * time the menu is about to show, the standard GEF groups are added and undo and redo always go
 * into the undo group. Each editing action is looked up by id and added to the edit group only
 * when currently enabled, so disabled actions are left out rather than greyed. On the first show a
 * ContextMenuListener is also attached to the menu.
 */
package com.ibm.voicetools.grammar.graphical.actions;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

public class GrammarContextMenuProvider extends ContextMenuProvider {

	private static final String PLUGIN_ID =
		"com.ibm.voicetools.grammar.graphical";
	private static final String EXTENSION_TAG_HELP_ATTRIB = "helpContextId";
	
	/**
	 * Supplied by the editor at construction. Every id looked up in buildContextMenu is expected
	 * to be registered here, since the returned action is used without a null check.
	 */
	private ActionRegistry actionRegistry;
	private ContextMenuListener contextMenuListener;
	IExtensionRegistry registry = Platform.getExtensionRegistry();
	
	
	public GrammarContextMenuProvider(
		EditPartViewer viewer,
		ActionRegistry registry)
	{
		super(viewer);
		setActionRegistry(registry);
	}
	public void buildContextMenu(IMenuManager menu)
	{
		GEFActionConstants.addStandardActionGroups(menu);

		// workbench actions
		IAction action;

		//undo
		action = getActionRegistry().getAction(ActionFactory.UNDO.getId());
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		//redo
		action = getActionRegistry().getAction(ActionFactory.REDO.getId());
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		//delete
		action = getActionRegistry().getAction(ActionFactory.DELETE.getId());
		// AddRepeatAction, EditCommentAction and MakeElementOptionalAction turn off lazy
		// enablement, so their state already matches the selection when this check runs.
		if (action.isEnabled())
			menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);		
		
		//make public
		action = getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.makepublic");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		//make private
		action = getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.makeprivate");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		//make roots
		action =getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.makeroot");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		//edit comment
		action =getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.EditCommentAction");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

				
		//make optional
		action =getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.makeoptional");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		
		//required optional
		action =getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.requiredoptional");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
				
		//repeat
		action =getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.AddRepeatAction");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
		
		//remove tag
		action =getActionRegistry().getAction("com.ibm.voicetools.grammar.graphical.RemoveTagAction");
		if (action.isEnabled())
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);		
				
	}

	private void setActionRegistry(ActionRegistry registry)
	{
		actionRegistry = registry;
	}

	private ActionRegistry getActionRegistry()
	{
		return actionRegistry;
	}
	
	
	
	public void menuAboutToShow(IMenuManager theMenu) {
		// The listener is added on the first show only, before the menu contents are rebuilt.
		if (contextMenuListener == null) {
			contextMenuListener = new ContextMenuListener();
			getMenu().addMenuListener(contextMenuListener);
		}
		// The menu is refilled on every show, so which items appear tracks the current enablement
		// of each action.
		buildContextMenu(theMenu);
  	}
}
