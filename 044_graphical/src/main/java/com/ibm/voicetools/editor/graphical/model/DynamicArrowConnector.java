package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.editparts.DynamicArrowConnectorEditPart;

import org.eclipse.gef.EditPart;

/**
 *   A Model Object which represents a connection between two Element instances (Nodes);
 */
public class DynamicArrowConnector extends DynamicConnector
{
	public DynamicArrowConnector()
	{
		super();
	}
	public EditPart createEditPart()
    {
        // The edit part is created on the first call and cached, so later calls return the same
        // instance.
        if (editPart == null)
        {
            editPart = new DynamicArrowConnectorEditPart(this);
        }
        return editPart;
    } 
}
