/*
 * Edit part for a drawable container that is both a node with connections and a parent of child
 * edit parts. Its figure stacks the children with a sequence layout, and its own bounds come from
 * the model's location and size, which refreshVisuals hands to the parent as a layout constraint.
 * Property events for children and connections trigger the matching refresh, and all other events
 * fall through to the container base class, which refreshes visuals on size or location.
 */
package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.figures.DynamicContainerFigureImpl;
import com.ibm.voicetools.editor.graphical.layouts.SequenceLayout;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawableContainer;
import com.ibm.voicetools.editor.graphical.policies.DynamicComponentEditPolicy;
import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

public class DynamicDrawableContainerEditPartImpl extends DynamicContainerEditPart implements NodeEditPart{

	public DynamicDrawableContainerEditPartImpl() {
		super();
	}

	public DynamicDrawableContainerEditPartImpl(
			IDynamicContainer model) {
		super(model);
	}

	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Children and connection events are handled here; size and location events reach
		// refreshVisuals through super.propertyChange, and any other name does nothing.
		if (evt.getPropertyName().equals("_children"))
			refreshChildren();
		else if (evt.getPropertyName().equals("_source_connection"))
			refreshSourceConnections();
		else if (evt.getPropertyName().equals("_target_connection"))
			refreshTargetConnections();
		else
			super.propertyChange(evt);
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
		// The sequence layout policy handles requests to place children inside this container,
		// while the component policy is installed for this part's own component role.
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new SequenceLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new DynamicComponentEditPolicy());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.GraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		// The model must be an IDynamicDrawableContainer here, or the cast throws
		// ClassCastException; it provides the initial size and location.
		IDynamicDrawableContainer model = (IDynamicDrawableContainer) (this.getModel());
		SequenceLayout sl = new SequenceLayout();
		// Children are spaced 10 units apart along the main axis and stretched across the minor
		// axis.
		sl.setSpacing(10);
		sl.setStretchMinorAxis(true);
		sl.setMinorAlignment(1);
		DynamicContainerFigureImpl f = new DynamicContainerFigureImpl(sl);
		// The figure starts at the model's bounds; later moves and resizes reach it through
		// refreshVisuals.
		f.setSize(model.getSize());
		f.setLocation(model.getLocation());
		f.setBorder(new LineBorder());
		return f;
	}

	protected void refreshVisuals(){
		Object model = getModel();
		// Models that are not IDynamicDrawable leave the constraint unchanged.
		if ( model instanceof IDynamicDrawable )
		{
			Point p = ((IDynamicDrawable) model).getLocation();
			Dimension d = ((IDynamicDrawable) model).getSize();
			// For example, location (20,30) and size 100x50 give Rectangle(20,30,100,50), which
			// the parent's layout then uses to place this figure.
			Rectangle r = new Rectangle(p, d);
			((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		// All four anchor methods return a ChopboxAnchor, so a connection ends where the line
		// toward the figure's centre meets its bounds, both for existing connections and while one
		// is being created.
		return new ChopboxAnchor(getFigure());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}
	
	/**
	 * The model supplies the source and target connection lists used by refreshSourceConnections
	 * and refreshTargetConnections; the cast requires an IDynamicDrawable model.
	 */
	protected List getModelSourceConnections(){
		return ((IDynamicDrawable)this.getModel()).getModelSourceConnections();
	}
	protected List getModelTargetConnections(){
		return ((IDynamicDrawable)this.getModel()).getModelTargetConnections();
	}
	

}
