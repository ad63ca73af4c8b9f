/*
 * Keeps its own action registry plus two lists: the ids to bind as global action handlers, and the
 * retarget actions that listen to the workbench page. init runs the subclass hook buildActions,
 * then the superclass init, then binds each listed id that has a registered action to the action
 * bars. setActiveEditor later rebinds the same ids to actions from the editor's own ActionRegistry
 * adapter. dispose detaches and disposes the retarget actions and the registry.
 */
package com.ibm.voicetools.editor.graphical.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Action bar contributor keeping its own action registry, retarget actions
 *  and global action keys, and providing hooks for subclasses to build actions.
 */
public abstract class GenericGraphicActionBarContributor extends EditorActionBarContributor {

	private ActionRegistry registry;
	private List globalActionKeys;
	private List retargetActions;

	public GenericGraphicActionBarContributor() {
		super();
		registry = new ActionRegistry();
		globalActionKeys = new ArrayList();
		retargetActions = new ArrayList();
	}

	/**
	 * @see org.eclipse.ui.IEditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	public void setActiveEditor(IEditorPart targetEditor) {
		// An editor that does not adapt to ActionRegistry leaves the current handlers in place.
		ActionRegistry newRegistry = targetEditor.getAdapter(ActionRegistry.class);
		if (newRegistry == null) {
			return;
		}
		IActionBars actionBars = getActionBars();
		if (actionBars == null) {
			return;
		}
		// NOT linking into the listener method this way
		for (int i = 0; i < globalActionKeys.size(); i++) {
			String key = (String)globalActionKeys.get(i);
			// An id the editor's registry lacks gets a null handler here.
			actionBars.setGlobalActionHandler(key, newRegistry.getAction(key));
		}
		actionBars.updateActionBars();
	}

	/**
	 * @see org.eclipse.ui.part.EditorActionBarContributor#dispose()
	 */
	public void dispose() {
		// Remove retarget actions from listening to part changes
		for (int i = 0; i < retargetActions.size(); i++) {
			RetargetAction action = (RetargetAction)retargetActions.get(i);
			// Undoes the page listener added in addRetargetAction.
			getPage().removePartListener(action);
			action.dispose();
		}
		registry.dispose();

		retargetActions = null;
		registry = null;
	}

	public void init(IActionBars bars) {
		buildActions();
		// declareGlobalActionKeys reads getActionBars, which the superclass init stores, so it
		// must come after this call.
		super.init(bars);
		declareGlobalActionKeys();
	}

	protected IAction getAction(String id) {
		return getActionRegistry().getAction(id);
	}

	protected ActionRegistry getActionRegistry() {
		return registry;
	}

	protected void addAction(IAction a) {
		getActionRegistry().registerAction(a);
	}
	
	protected void addGlobalActionKey(String actionID) {
		globalActionKeys.add(actionID);
	}
	
	protected void addRetargetAction(RetargetAction action) {
		addAction(action);
		// Tracked so that dispose can detach and dispose it.
		retargetActions.add(action);
		// Needs getPage to be set by the time buildActions runs.
		getPage().addPartListener(action);
		addGlobalActionKey(action.getId());
	}

	protected abstract void buildActions();

	protected void declareGlobalActionKeys() {
		if (globalActionKeys == null) {
			return;
		}
		IActionBars actionBars = getActionBars();
		Object key = null;
		IAction action = null;
		for (Iterator iter = globalActionKeys.iterator(); iter.hasNext();) {
			key = iter.next();
			if (key instanceof String) {
				action = getAction((String)key);
				// Ids without a registered action are skipped.
				if (action != null) {
					actionBars.setGlobalActionHandler((String)key, action);
				}
			}
		}
	}
}
