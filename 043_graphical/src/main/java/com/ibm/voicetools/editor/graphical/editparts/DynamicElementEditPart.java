package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

/**
 * Node part whose connections all use chopbox anchors on its own figure.
 */
public abstract class DynamicElementEditPart extends DynamicEditPart implements
		NodeEditPart {

	public DynamicElementEditPart() {
		super();
	}

	public DynamicElementEditPart(IDynamicModel model) {
		super(model);
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Geometry changes refresh the figure, connection changes refresh the matching connection
		// list; any other property is ignored.
		if (evt.getPropertyName().equals("size") || evt.getPropertyName().equals("location")){
			refreshVisuals();
		} else if (evt.getPropertyName().equals("_source_connection"))
			refreshSourceConnections();
		else if (evt.getPropertyName().equals("_target_connection"))
			refreshTargetConnections();
	}

	/**
	 * source connections created from this editPart to another editPart.
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		// Each call builds a new anchor; all four methods anchor on the figure's bounds, whichever
		// end or request is involved.
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * target connections created from another editPart to this editPart.
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * source connections created from this editPart to another editpart.
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}

	/**
	 * target connections created from another editpart to this editpart.
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}
	

    /**
     * Returns the connections for which this node's model is the source,
     * as provided by IDynamicDrawable.getModelSourceConnections().
     */	
    protected List getModelSourceConnections(){
		// The model must be an IDynamicDrawable, otherwise this cast fails.
		return ((IDynamicDrawable)this.getModel()).getModelSourceConnections();
	}
	
    /**
     * Returns the connections for which this node's model is the target,
     * as provided by IDynamicDrawable.getModelTargetConnections().
     */
    protected List getModelTargetConnections(){
		return ((IDynamicDrawable)this.getModel()).getModelTargetConnections();
	}
	
}
