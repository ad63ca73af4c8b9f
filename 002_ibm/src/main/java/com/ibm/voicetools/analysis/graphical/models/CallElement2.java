/*
 * A GenericCallElement variant whose only changes are its edit part, CallElement2EditPart, and its
 * default size, INITIAL_CALL2_SIZE.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.editparts.CallElement2EditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class CallElement2 extends GenericCallElement
{
	public EditPart createEditPart()
	{
		return new CallElement2EditPart(this);
	}

	public Dimension getDefaultSize()
	{
		// Returns the shared constant; the inherited getSize copies it before storing.
		return IGraphicalLogAnalizerConstants.INITIAL_CALL2_SIZE;
	}
}
