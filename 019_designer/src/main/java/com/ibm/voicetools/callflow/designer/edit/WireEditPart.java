/*
 * Binds a Wire model to a bendable polyline figure in a GEF editor. Once activated, the part
 * listens both to the wire, for "value" and "bendpoint" changes, and to its own figure, for
 * changes of connection router. It turns those events into a line colour and a list of relative
 * bendpoints. Bendpoint editing is offered only while the router is not Manhattan, and endpoint
 * editing only when the wire is selectable. Listener registration in activate and activateFigure
 * is undone by deactivate and deactivateFigure.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.FigureFactory;
import com.ibm.voicetools.callflow.designer.model.LogicElement;
import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.model.WireBendpoint;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RelativeBendpoint;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public class WireEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {
	AccessibleEditPart acc;
	/**
	 * Both colours are static, so every wire part shares them; they are created on the default
	 * display when the class loads.
	 */
	public static final Color alive = new Color(Display.getDefault(), 0, 74, 168);
	public static final Color dead = new Color(Display.getDefault(), 0, 0, 0);

public void activate() {
	super.activate();
	((LogicElement)getWire()).addPropertyChangeListener(this);
}

public void activateFigure() {
	super.activateFigure();
	getFigure().addPropertyChangeListener(Connection.PROPERTY_CONNECTION_ROUTER, this);
}

protected void createEditPolicies() {
	// Installing null for the role removes any endpoint policy, so a wire that cannot be selected
	// gets no endpoint handles.
	if (getWire().isSelectable())
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new WireEndpointEditPolicy());
	else
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, null);
	// Depends on the figure already existing, because the router is read from it.
	refreshBendpointEditPolicy();
	installEditPolicy(EditPolicy.CONNECTION_ROLE, new WireEditPolicy());
}

protected IFigure createFigure() {
	// With no model there is no figure to build.
	if (getWire() == null)	return null;
	return FigureFactory.createNewBendableWire(getWire());	
}

public void deactivate() {
	((LogicElement)getWire()).removePropertyChangeListener(this);
	super.deactivate();
}

public void deactivateFigure() {
	getFigure().removePropertyChangeListener(Connection.PROPERTY_CONNECTION_ROUTER, this);
	super.deactivateFigure();
}

public AccessibleEditPart getAccessibleEditPart() {
	// The accessible wrapper is created lazily once and then reused on later calls.
	if (acc == null) {
		acc = new AccessibleGraphicalEditPart() {
			public void getName(AccessibleEvent e) {
				e.result = CallFlowResourceHandler.getString("Wire.LabelText");	//$NON-NLS-1$
			}
		};
	}
	return acc;
}
protected Wire getWire() {
	return (Wire)getModel();
}
protected IFigure getWireFigure() {
	return (PolylineConnection)getFigure();
}
public void propertyChange(PropertyChangeEvent evt) {
	String property = evt.getPropertyName();
	
	// A router change rebuilds the constraint and also swaps the bendpoint policy, so handles
	// match the new routing.
	if (Connection.PROPERTY_CONNECTION_ROUTER.equals(property)) {
		refreshBendpoints();
		refreshBendpointEditPolicy();
	}
	
	// refreshVisuals also refreshes bendpoints, so a value change repaints both colour and shape.
	if ("value".equals(property)) {
		refreshVisuals();
	}

	if ("bendpoint".equals(property)) {
		refreshBendpoints();
	}

}
protected void refreshBendpoints() {
	// Manhattan routing computes its own bendpoints
	if( getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter ) {
		// Returning early leaves any earlier routing constraint in place.
		return;
	}
	java.util.List nodeWireBendpoints = getWire().getBendpoints();
	List modelBendpoints = new ArrayList();
	for (int i = 0; i < nodeWireBendpoints.size(); i++) {
		WireBendpoint wp = (WireBendpoint)nodeWireBendpoints.get(i);
		RelativeBendpoint rbp = new RelativeBendpoint(getConnectionFigure());
		rbp.setRelativeDimensions(wp.getFirstRelativeDimension(),wp.getSecondRelativeDimension());
		// Bendpoints are spaced evenly along the wire; with two bendpoints the weights are 1/3 and
		// 2/3.
		rbp.setWeight((i+1)/((float)nodeWireBendpoints.size()+1));
		modelBendpoints.add(rbp);
	}
	getConnectionFigure().setRoutingConstraint(modelBendpoints);
}
private void refreshBendpointEditPolicy(){
	if( getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter ) {
		installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, null);
	}
	else {
		installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new WireBendpointEditPolicy());
	}
}
protected void refreshVisuals() {
	refreshBendpoints();

	// A true value draws the line in the alive colour, and false draws it in dead.
	if (getWire().getValue()) {
		getWireFigure().setForegroundColor(alive);
	}
	else {
		getWireFigure().setForegroundColor(dead);
	}
}
}
