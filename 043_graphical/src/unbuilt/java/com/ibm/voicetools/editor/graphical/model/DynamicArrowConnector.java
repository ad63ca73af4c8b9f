/*
 * Connector that creates its DynamicArrowConnectorEditPart on the first createEditPart call and
 * returns that same edit part afterwards.
 */
package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.editparts.DynamicArrowConnectorEditPart;

import org.eclipse.gef.EditPart;

public class DynamicArrowConnector extends DynamicConnector {

	public EditPart createEditPart() {
		if (editPart == null)
			editPart = new DynamicArrowConnectorEditPart(this);
		return editPart;
	}
}
