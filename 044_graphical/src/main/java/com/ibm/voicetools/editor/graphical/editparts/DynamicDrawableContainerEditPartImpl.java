/*
 * Edit part for a container model that also draws itself as a bordered box and can be the end of
 * connections. Its figure lays children out in sequence, and refreshVisuals places the box inside
 * its parent using the model's location and size. The events "_children", "_source_connection" and
 * "_target_connection" each refresh only the matching set of edit parts; every other event goes to
 * the superclass.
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
	
	public DynamicDrawableContainerEditPartImpl(){super();}
	
	public DynamicDrawableContainerEditPartImpl(IDynamicContainer model){
		super(model);
	}
	
	public void propertyChange(PropertyChangeEvent event){
		// Property names are compared exactly, so the model must fire these same strings for the
		// view to follow its changes.
		if (event.getPropertyName().equals("_children")) {
			refreshChildren();
		} else if(event.getPropertyName().equals("_source_connection")) {
			refreshSourceConnections();
		} else if(event.getPropertyName().equals("_target_connection")) {
			refreshTargetConnections();
		} else 
			super.propertyChange(event);
	}
	
	protected List getModelChildren() {
		if(getModel() instanceof IDynamicContainer)
			return ((IDynamicContainer)getModel()).getChildren();
		
		return null;
	}
	
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new SequenceLayoutEditPolicy());
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new DynamicComponentEditPolicy());
	}
	
	protected IFigure createFigure() {
		// This cast throws ClassCastException unless the model is an IDynamicDrawableContainer,
		// even though the constructor accepts any IDynamicContainer.
		IDynamicDrawableContainer model = (IDynamicDrawableContainer)getModel();
		SequenceLayout layout = new SequenceLayout();
		layout.setSpacing(10);
		layout.setStretchMinorAxis(true);
		layout.setMinorAlignment(SequenceLayout.ALIGN_TOPLEFT);
		
		DynamicContainerFigureImpl figure = new DynamicContainerFigureImpl(layout);
		// The figure starts at the model's bounds; refreshVisuals later sets the same bounds as
		// this part's layout constraint in the parent.
		figure.setSize(model.getSize());
		figure.setLocation(model.getLocation());
		figure.setBorder(new LineBorder());
		return figure;
	}
	
	protected void refreshVisuals() {
		Object model = getModel();
		// Models that are not drawable leave the constraint unchanged. For location (20, 30) and
		// size (100, 50), the constraint is the rectangle at x 20, y 30 with width 100 and height
		// 50.
		if(model instanceof IDynamicDrawable) {
			Point location = ((IDynamicDrawable)model).getLocation();
			Dimension size = ((IDynamicDrawable)model).getSize();
			Rectangle constraint = new Rectangle(location, size);
			((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), constraint);
		}
		
	}
	
	/**
	 * Each call returns a new chopbox anchor, so a connection end attaches where the line from the
	 * figure's centre toward the other end crosses this figure's bounds.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection){
		return new ChopboxAnchor(getFigure());
	}
	
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection){
		return new ChopboxAnchor(getFigure());
	}
	
	public ConnectionAnchor getSourceConnectionAnchor(Request request){
		return new ChopboxAnchor(getFigure());
	}
	
	public ConnectionAnchor getTargetConnectionAnchor(Request request){
		return new ChopboxAnchor(getFigure());
	}
	
	/**
	 * Unlike getModelChildren, these casts assume the model is drawable and throw otherwise.
	 */
	protected List getModelSourceConnections() {
		return ((IDynamicDrawable)getModel()).getModelSourceConnections();
	}
	
	protected List getModelTargetConnections() {
		return ((IDynamicDrawable)getModel()).getModelTargetConnections();
	}
	
}
