/*
 * Container edit part that shows its model's children on a transparent layer placed by an XY
 * layout. A change to the "_children" property rebuilds the child edit parts from the container's
 * child list, and child placement requests go to the XY layout policy.
 */
package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.policies.DynamicContainerXYPolicyImpl;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.gef.EditPolicy;

public class DynamicContainerEditPartImpl extends DynamicContainerEditPart
		implements IDynamicEditPart {

	public DynamicContainerEditPartImpl() {
		super();
	}

	public DynamicContainerEditPartImpl(IDynamicContainer container) {
		super(container);
	}

	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "_children" is handled here; this override does not call the superclass, so size
		// and location events do not refresh visuals.
		if (evt.getPropertyName().equals("_children")){
			refreshChildren();
		}
	}

	/**
	 * Supplies the list that refreshChildren works from; a model that is not a container yields
	 * null.
	 */
	protected List getModelChildren(){
		if (this.getModel() instanceof IDynamicContainer)
			return ((IDynamicContainer)this.getModel()).getChildren();
		else 
			return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new DynamicContainerXYPolicyImpl());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		// A Layer with an XYLayout places each child by its rectangle constraint.
		Layer f = new Layer();
		f.setLayoutManager(new XYLayout());
		return f;
	}

}
