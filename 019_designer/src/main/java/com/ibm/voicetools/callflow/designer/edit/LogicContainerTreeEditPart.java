package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicDiagram;

import java.util.List;

import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * LogicContainerTreeEditPart is the tree editpart for the Logic Diagram.
 */
public class LogicContainerTreeEditPart extends LogicTreeEditPart
{
   	/**
	 * Use the given model object as this editpart's model
	 *
     * @param  model  An Object, representing a LogicDiagram.
	 */
    public LogicContainerTreeEditPart(Object model) 
		{

        super (model);

		}

	/**
	 * Return the LogicDiagram underlying this LogicContainerTreeEditPart.
	 *
     * @return  Object   The LogicDiagram instance for this editpart
	 */
	protected LogicDiagram getLogicDiagram() 
		{

		// The model must be a LogicDiagram, or this cast throws.
		return (LogicDiagram)getModel ();

		}

	protected List getModelChildren()
		{

		// Returns the diagram's own child list.
		return (getLogicDiagram ()).getChildren();

		}


	/**
	 * Install the appropriate EditPolicies on this treeeditpart.
	 */
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new LogicContainerEditPolicy());
		installEditPolicy(EditPolicy.TREE_CONTAINER_ROLE, new LogicTreeContainerEditPolicy());
		
		// Only the top-level diagram, whose parent is the root edit part, gets
		// RootComponentEditPolicy, which keeps the diagram itself from being deleted.
		if (getParent() instanceof RootEditPart) {
			installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		}
	}

}
