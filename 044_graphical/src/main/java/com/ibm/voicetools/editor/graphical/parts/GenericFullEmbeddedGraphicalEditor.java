package com.ibm.voicetools.editor.graphical.parts;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.SelectAllAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class sets up the View form at the top that's embedded in a
 * WorkspacePart, picking up on one of the Tab pages when generated.
 */
public class GenericFullEmbeddedGraphicalEditor
	extends WorkspacePartEmbeddedGraphicalEditor
	implements IGraphicalEditorWithActions
{
	/**
	 * Contains a map of actions managed by this editor.
	 */
	protected ActionRegistry actionRegistry;
	/**
	 * List of IDs for actions that are property-based (e.g., rename action) */
	protected List propertyActions = new ArrayList();
	/**
	 * List of IDs for actions that are selection-based (e.g., cut action) */
	protected List selectionActions = new ArrayList();
	/**
	 * List of IDs for actions that are stack-based (e.g., undo action) */
	protected List stackActions = new ArrayList();
	protected boolean actionsInitialized = false;
public GenericFullEmbeddedGraphicalEditor(Composite parent, int style) {
	super(parent, style);
}
/**
 * Updates the action registry when the command stack changes.
 * 
 * @see org.eclipse.gef.commands.CommandStackListener#commandStackChanged(EventObject)
 */
public void commandStackChanged(EventObject event)
{
	super.commandStackChanged(event);
	// Stack-based actions such as undo and redo are refreshed after every command stack change.
	updateActions(stackActions);
}
/**
 * Initializes the editor with its parent workbench part and sets up the actions.
 */
public void init(IWorkbenchPart page)
{
	super.init(page);
	// createActions reads the parent workbench part, so it runs after super.init(page).
	initializeActionRegistry();
}
/**
 * @see org.eclipse.ui.IEditorPart#dispose()
 */
public void dispose()
{
	// Registry actions are disposed before the composite and its viewer.
	getActionRegistry().dispose();
	super.dispose();
}
/**
 * Returns the action registered with the given key.
 */
public IAction getAction(String key)
{
	// Unlike getActionRegistry, this never creates the registry and returns null before it exists.
	if (actionRegistry == null)
		return null;

	return actionRegistry.getAction(key);
}
/**
 * Returns the IDs of actions declared as "property-based."
 * 
 * @return
 */
public List getPropertyActions()
{
	return propertyActions;
}
/**
 * Returns the IDs of actions declared as "selection-based."
 * 
 * @return
 */
public List getSelectionActions()
{
	return selectionActions;
}
/**
 * Returns the IDs of actions declared as "stack-based."
 * 
 * @return
 */
public List getStackActions()
{
	return stackActions;
}
/**
 * Sets the action registry.
 */
protected void setActionRegistry(ActionRegistry ar)
{
	actionRegistry = ar;
}
/**
 * Returns the action registry.
 */
protected ActionRegistry getActionRegistry()
{
	if (actionRegistry == null)
		actionRegistry = new ActionRegistry();

	return actionRegistry;
}
/**
 * Creates any actions for the editor.  Subclasses may extend.  Subclasses are
 * required to do the following when extending:
 * <UL>
 * <LI>Call <code>super.createActions()</code>
 * <LI>Register property-based actions by adding the corresponding action IDs to
 * {@link #getPropertyActions()}.
 * <LI>Register selection-based actions by adding the corresponding action IDs to
 * {@link #getSelectionActions()}.
 * <LI>Register stack-based actions by adding the corresponding action IDs to
 * {@link #getStackActions()}.
 * </UL>
 */
protected void createActions()
{
	IWorkbenchPart part = getParentWorkbenchPart();
    // With no parent part no actions are created and actionsInitialized stays false, so
    // updateActions does nothing.
    if (part == null)
        return;

	ActionRegistry registry = getActionRegistry();
	IAction action;

	action = new UndoAction(part);
	registry.registerAction(action);
	getStackActions().add(action.getId());

	action = new RedoAction(part);
	registry.registerAction(action);
	getStackActions().add(action.getId());

	// Select all and print are registered but added to no update list, so they are never refreshed
	// here.
	action = new SelectAllAction(part);
	registry.registerAction(action);

	action = new DeleteAction(part);
	registry.registerAction(action);
	getSelectionActions().add(action.getId());

	// Save needs an editor part; as a property-based action it is refreshed with the other
	// property actions.
	if (part instanceof IEditorPart) {
		action = new SaveAction((IEditorPart) part);
		registry.registerAction(action);
		getPropertyActions().add(action.getId());
	}

	action = new PrintAction(part);
	registry.registerAction(action);
	
	// Set last, so updates only run once every action above is registered.
	actionsInitialized = true;
}
/**
	 * Initializes the ActionRegistry and the retarget actions.
	 */
	protected void initializeActionRegistry()
	{
		createActions();
		// Property and stack actions get an initial refresh; selection actions are refreshed on
		// selection changes.
		updateActions(propertyActions);
		updateActions(stackActions);
	}
	/**
	 * Calls <code>update</code> on all actions in the list.
	 * 
	 * @param actionIds
	 *            the list of IDs of actions to update
	 */
	protected void updateActions(List actionIds)
	{
		if (!actionsInitialized) return;
		ActionRegistry registry = getActionRegistry();
		if (registry == null) return;
		Iterator iter = actionIds.iterator();
		while (iter.hasNext())
		{
			IAction action = registry.getAction(iter.next());
			// Unknown IDs yield null, and only UpdateAction instances are refreshed.
			if (action instanceof UpdateAction)
				((UpdateAction) action).update();
		}
	}
	/**
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(
	 * IWorkbenchPart, ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		super.selectionChanged(part, selection);
		if (part == getParentWorkbenchPart())
		{
			updateActions(selectionActions);
		}
	}
	/*(non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(
	 * org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		super.selectionChanged(event);
	}
	/**
	 * Adds zoom actions and a key handler to the graphical viewer.
	 */
	protected void configureGraphicalViewer()
	{
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();

		// Zoom actions are added only when the root is scalable, as the superclass configures it.
		if (viewer.getRootEditPart() instanceof ScalableRootEditPart)
		{
			ScalableRootEditPart rootEditPart = (ScalableRootEditPart) viewer
					.getRootEditPart();

			ZoomManager manager = rootEditPart.getZoomManager();
			IAction action = new ZoomInAction(manager);
			getActionRegistry().registerAction(action);
			action = new ZoomOutAction(manager);
			getActionRegistry().registerAction(action);
		}

		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
	}
	/**
	 * Returns the action registry for its class, otherwise defers to the superclass.
	 */
	public Object getAdapter(Class adapter)
	{
		if (adapter == ActionRegistry.class)
			return getActionRegistry();
		return super.getAdapter(adapter);
	}
}
