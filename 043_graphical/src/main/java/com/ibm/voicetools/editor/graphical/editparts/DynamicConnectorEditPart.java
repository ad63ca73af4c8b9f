/*
 * GEF connection edit part for connector models. It installs no edit policies and ignores every
 * property change, so it only draws the connection and adds no editing behaviour of its own.
 */
package com.ibm.voicetools.editor.graphical.editparts;

import com.ibm.voicetools.editor.graphical.model.IDynamicConnector;

import java.beans.PropertyChangeEvent;

import org.eclipse.gef.editparts.AbstractConnectionEditPart;

public class DynamicConnectorEditPart extends AbstractConnectionEditPart
		implements IDynamicEditPart {

	public DynamicConnectorEditPart() {
		super();
	}

	/**
	 * Binds the connector model at construction instead of waiting for a later setModel call.
	 */
	public DynamicConnectorEditPart(IDynamicConnector model) {
		super();
		setModel(model);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
	}

}
