/*
 * Edit part of the whole diagram: its figure is a freeform layer with a 3-pixel margin, where
 * nodes sit at their own constraints. Dragging on empty space draws a selection marquee, and the
 * diagram can neither start a wire nor be deleted.
 */
package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.tools.MarqueeDragTracker;

/**
 * Edit part of the diagram: a freeform layer the nodes are placed on by their locations; wires
 * pass through the bendpoints the user gives them.
 */
public class LogicDiagramEditPart extends LogicContainerEditPart {

	protected void createEditPolicies() {
		super.createEditPolicies();
		// Clearing these roles keeps the root out of connection and node requests and stops it
		// from showing selection feedback.
		installEditPolicy(EditPolicy.NODE_ROLE, null);
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, null);
		// RootComponentEditPolicy answers a delete of the diagram with an unexecutable command.
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new PromptXYLayoutEditPolicy());
	}

	protected IFigure createFigure() {
		Figure f = new FreeformLayer();
		f.setBorder(new MarginBorder(3));
		f.setLayoutManager(new FreeformLayout());
		return f;
	}

	public org.eclipse.gef.DragTracker getDragTracker(org.eclipse.gef.Request req) {
		return new MarqueeDragTracker();
	}

	protected void refreshVisuals() {
		// The instanceof check installs the bendpoint router once, not on every refresh, so wires
		// keep the bendpoints the user gave them.
		ConnectionLayer layer = (ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER);
		if (!(layer.getConnectionRouter() instanceof BendpointConnectionRouter))
			layer.setConnectionRouter(new BendpointConnectionRouter());
	}

	public boolean isConnectionStartAllowed() {
		return false;
	}
}
