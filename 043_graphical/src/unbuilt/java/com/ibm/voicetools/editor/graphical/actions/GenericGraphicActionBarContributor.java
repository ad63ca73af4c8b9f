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
 * The root of all editor action contributors to graphical based parts which
 * need a little help in the setting the global action keys.
 * 
 */
public abstract class GenericGraphicActionBarContributor extends
		EditorActionBarContributor {

	/** Holds the collection of GO actions resolved and hooked up during initialization */
	private ActionRegistry registry = new ActionRegistry();

	/** Used to pick out specific GO actions which should have their handler globaly hooked up */
	private List globalActionKeys = new ArrayList();

	/** List of IRetargetAction instances; used for proper disposal of the actions */
	private List retargetActions = new ArrayList();

	/**
	 * Hooks the global action keys to the actions of the action registry
	 * adapted from the new active editor.
	 * 
	 * @param editor the part of the active workbench page being hooked to
	 * this contributor
	 */
	public void setActiveEditor(IEditorPart editor) {
		// Editors that do not adapt to ActionRegistry leave the current global handlers unchanged.
		ActionRegistry adapter = (ActionRegistry) editor.getAdapter(ActionRegistry.class);
		if(null != adapter) {
			IActionBars actionBars = getActionBars();
			if(null != actionBars) {
				String key = null;
				for (int i = 0; i < globalActionKeys.size(); i++) {
					key = (String)globalActionKeys.get(i);
					// If the editor has no action for a key, the handler is set to null, which
					// clears that global handler.
					actionBars.setGlobalActionHandler(key,adapter.getAction(key));
				}
    			// Without this update, the new handlers would not show in the workbench menus and
    			// toolbars.
    			actionBars.updateActionBars();				    
			}
		}
	}
	
	/**
	 * Creates and registers the actions of this contributor.
	 */
	protected abstract void buildActions();

	/*
	 * Removes all page listeners and disposes the action registry.
	 * @see org.eclipse.ui.part.EditorActionBarContributor#dispose()
	 */
	public void dispose() {
		// Part listeners are removed before the registry is disposed. After this, the fields are
		// null, so getAction or addRetargetAction would throw.
		for (int i = 0; i < retargetActions.size(); i++) {
			getPage().removePartListener((RetargetAction)retargetActions.get(i));
		}
		registry.dispose();
		retargetActions = null;
		registry = null;
	}

	/* (non-JavaDoc)
	 * @see org.eclipse.ui.part.EditorActionBarContributor#init(org.eclipse.ui.IActionBars)
	 */
	public void init(IActionBars bars) {
		// buildActions must run first, because addRetargetAction fills globalActionKeys and
		// super.init's toolbar and menu contributions look up the registered actions.
		// declareGlobalActionKeys comes last, once super.init has stored the action bars.
		buildActions();		
		super.init(bars);		
		declareGlobalActionKeys();		
	}

	/**
	 * Convenience method for subclasses to access a contributed action.
	 * @param key The action key
	 * @return IAction The resolved action reference
	 * @see #getActionRegistry()
	 */
	protected IAction getAction(String key) {
		return getActionRegistry().getAction(key);
	}	
	
	/**
	 * Gets the action registry for the graphic definition
	 * 
	 * @return The act registry instance being used
	 * @see #getAction(String)
	 */
	protected ActionRegistry getActionRegistry() {
		return registry;
	}	
		
	/**
	 * Adds a new GO action to the bundle.
     * <code>IAction</code>.  
	 * @param action The action to be added 
     */
	protected void addAction(IAction action) {
		getActionRegistry().registerAction(action);
	}
    
    /**
     * Adds an action key which will be globalized on the active editor.  
	 *
     * @param key The action key
     * @see #declareGlobalActionKeys()
     */
    protected void addGlobalActionKey(String key){
        globalActionKeys.add(key);
    }

	/**
	 * Adds a new retarget action.
     * 
     * @param action the retarget action to be added
     */
    protected void addRetargetAction(RetargetAction action){
		addAction(action);
		retargetActions.add(action);
        // The listener lets the retarget action follow the active part. dispose removes it again.
        getPage().addPartListener(action);
        // The action id becomes the global key, so setActiveEditor picks up the editor's action
        // with the same id.
        addGlobalActionKey(action.getId());
    }
	    
    /**
     * Sets the global action handler for each declared global action key
     * which has a registered action. This method is called during
     * initialization.
     * 
     */
	protected void declareGlobalActionKeys() {
		if(null == globalActionKeys) {
			return;
		}
		IActionBars actionBars = getActionBars();
		String key = null;
		IAction action = null;
		for (Iterator iter = globalActionKeys.iterator(); iter.hasNext();) {
			key = null;
			Object next = iter.next();
			// Entries that are not Strings are skipped. Keys with no registered action get no
			// handler.
			if(next instanceof String) {
				key = (String)next;
				action = getAction(key);
				if(null != action) {
    				actionBars.setGlobalActionHandler(key,action);	
				}				
			}
		}
	}
		    
}
