package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicConnector;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

/**
 * Draws its connector as a line with an arrow head at the target.
 */
public class DynamicArrowConnectorEditPart extends DynamicConnectorEditPart {

	public DynamicArrowConnectorEditPart(IDynamicConnector model) {
		super(model);
	}

	protected IFigure createFigure() {
		PolylineConnection connection = new PolylineConnection();
		connection.setTargetDecoration(new PolygonDecoration());
		return connection;
	}
}
