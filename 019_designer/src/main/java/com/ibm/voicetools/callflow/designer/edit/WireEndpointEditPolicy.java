/*
 * Draws the host wire at line width 2 while its selection handles are shown and at width 1 once
 * they are removed, so the selected wire stands out.
 */
package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.draw2d.Polyline;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

public class WireEndpointEditPolicy extends ConnectionEndpointEditPolicy {
protected void addSelectionHandles() {
	super.addSelectionHandles();
	((Polyline) getConnectionFigure()).setLineWidth(2);
}
protected PolylineConnection getConnectionFigure() {
	// The host must be a graphical part whose figure is a PolylineConnection, or this cast fails.
	return (PolylineConnection) ((GraphicalEditPart)getHost()).getFigure();
}
/**
 * @see org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy#removeSelectionHandles
 */
protected void removeSelectionHandles() {
	super.removeSelectionHandles();
	((Polyline) getConnectionFigure()).setLineWidth(1);
}
}
