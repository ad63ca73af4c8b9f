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
 * Adds an action registry whose undo, redo, select-all, delete, save and print actions target the
 * embedding workbench part. Action IDs are grouped so that each group can be refreshed on its
 * matching event.
 */
public class GenericFullEmbeddedGraphicalEditor 
	extends WorkspacePartEmbeddedGraphicalEditor
	implements IGraphicalEditorWithActions {
	
   /**
    * Manage actions associated with this embedded Graphical Editor.
    */
   protected ActionRegistry actionRegistry;

   /**
    * List of IDs (as <code>String</code>s) of actions that deal with
    * property changed events
    */
   protected List propertyActions = new ArrayList();

   /**
    * List of IDs (as <code>String</code>s) of actions that deal with
    * selection changes.
    */
   protected List selectionActions = new ArrayList();

   /**
    * List of IDs (as <code>String</code>s) of actions that deal with
    * the CommandStack.
    */
   protected List stackActions = new ArrayList();

   /**
    * Flag that indicates whether the actions have been created yet
    */
   protected boolean actionsInitialized = false;
   
   /**
    * Construct a new GraphicalEditor.
    */
    public GenericFullEmbeddedGraphicalEditor(Composite parent, int type) {
       super(parent, type);
   }
	   
	/**
	 * @see org.eclipse.gef.commands.CommandStackListener#commandStackChanged(java.util.EventObject)
	 */
   public void commandStackChanged(EventObject event) {
      super.commandStackChanged(event);
      // Refreshes the undo and redo actions after every command stack change.
      updateActions(stackActions);
   }

	public void init(IWorkbenchPart embeddingContextPart) {
		super.init(embeddingContextPart);
		// createActions reads getParentWorkbenchPart, so the registry is filled after super.init.
		initializeActionRegistry();
	}
	
     
   public void dispose() {
      // getActionRegistry creates an empty registry if none exists, so disposing never meets null
      // here.
      getActionRegistry().dispose();
      super.dispose();
   }

   /**
    * Access the action associated with the provided <code>actionID</code>
    * @param actionID the id of the action whose associated <code>IAction</code>
    * is to be accessed
    * @return the action associated with the provided <code>actionID</code>
    */
   public IAction getAction(String actionID)  {
      // Returns null before any registry exists instead of creating one.
      if (actionRegistry == null)
		return null;
      return getActionRegistry().getAction(actionID);
   }

   /**
    * Access the property actions included in this graphics editor
    * @return the property-specific actions
    */
   public List getPropertyActions()  {
      return propertyActions;
   }

   /**
    * Access the selection actions included in this graphics editor
	* @return the selection-specific actions
    */
   public List getSelectionActions() {
      return selectionActions;
   }

   /**
    * Access the stack actions included in this graphics editor
    * @return the stack-specific actions
    */
   public List getStackActions() {
      return stackActions;
   }

   /**
    * Set the action registry associated with the graphics editor
    * to the specified <code>ActionRegistry</code>
    * @param registry the new actionRegistry for the graphics editor
    */
   protected void setActionRegistry(ActionRegistry registry) {
      actionRegistry = registry;
   }

   /**
    * Access the action registry associated with the embedded graphics editor.
    * @return the current action registry
    */
   protected ActionRegistry getActionRegistry() {
      if (actionRegistry == null)
		 actionRegistry = new ActionRegistry();
      return actionRegistry;
   }

   
   /**
	* Create, register, and add actions to group of actions associated
	* with the corresponding lists (e.g., property actions)
	*
	* <p>Override this method to add additional actions to the 
	* embedded graphics editor.</p>
	*/
   protected void createActions() {
   		// Without an embedding part no action is created and actionsInitialized stays false, so
   		// updateActions does nothing.
   		IWorkbenchPart wrapperWorkbenchPart = getParentWorkbenchPart();
		if (wrapperWorkbenchPart != null) {
			ActionRegistry registry = getActionRegistry();
			IAction action; 
   
		   action = new UndoAction(wrapperWorkbenchPart);
		   registry.registerAction(action);
		   getStackActions().add(action.getId());
   
		   action = new RedoAction(wrapperWorkbenchPart);
		   registry.registerAction(action);
		   getStackActions().add(action.getId());
   
		   // Select-all belongs to no group, so updateActions never refreshes it.
		   action = new SelectAllAction(wrapperWorkbenchPart);
		   registry.registerAction(action);
   
		   action = new DeleteAction(wrapperWorkbenchPart);
		   registry.registerAction(action);
		   getSelectionActions().add(action.getId());
		   
		   // Save needs an editor part. For other parts the property group stays empty.
		   if (wrapperWorkbenchPart instanceof IEditorPart) {
				action = new SaveAction((IEditorPart)wrapperWorkbenchPart);
				registry.registerAction(action);
				getPropertyActions().add(action.getId());
		   }
		   
		   action = new PrintAction(wrapperWorkbenchPart);
		   registry.registerAction(action);
		   // This is set only after all actions above are registered.
		   actionsInitialized = true;
		}
   }
   
	/**
	 * Creates the actions and updates the property and stack actions.
	 */
   protected void initializeActionRegistry() {
   		// add to action registry
		createActions();
		
		// update actions: property
		updateActions(propertyActions);
		
		// update actions: stack
		updateActions(stackActions);
   }
   
	/**
	 * Only UpdateAction instances are refreshed. An ID with no registered action yields null and
	 * is skipped.
	 */
	protected void updateActions(List actionIds) {
		// if actions not initialized, then exit
		if (!actionsInitialized)
			return;
			
		ActionRegistry registry = getActionRegistry();
		if (registry == null)
			return;
		Iterator ids = actionIds.iterator();
		IAction action;
		while (ids.hasNext()) {
			action = registry.getAction(ids.next());
			if (action instanceof UpdateAction)
				((UpdateAction)action).update();
		}
	}
	/**
	 * Our selection need not mean much for the embedded editor.
	 * The selection comes from the parent. 
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, 
	 * 		org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		if (part == getParentWorkbenchPart())
			updateActions(selectionActions);
	}
	
	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event){
		super.selectionChanged(event);
	 }
	 
	/**
	 * Configure the graphical viewer before it receives contents.
	 *
	 */
   protected void configureGraphicalViewer()  {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		
		RootEditPart root = viewer.getRootEditPart();
		// Zoom actions are registered only when the root can zoom. The superclass installs a
		// ScalableRootEditPart, so this branch normally runs.
		if (root instanceof ScalableRootEditPart) {
			// associate zoom actions with zoom manager
			ZoomManager zoomManager = ((ScalableRootEditPart)root).getZoomManager();
			ZoomInAction zoomIn = new ZoomInAction(zoomManager);
			getActionRegistry().registerAction(zoomIn);
			ZoomOutAction zoomOut = new ZoomOutAction(zoomManager);
			getActionRegistry().registerAction(zoomOut);
		}			

		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
	
   }
   
	/**
	 * Accesses the <code>ActionRegistry</code> for this graphics editor.
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		// The registry is created on demand here. Every other type is answered by the superclass.
		if (type == ActionRegistry.class)
			return getActionRegistry();
		return super.getAdapter(type);
	}
}
