/*
 * Call element for a no-input event: a GenericCallElement whose only changes are NoInputEditPart
 * and the INITIAL_NO_INPUT_SIZE default size.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.editparts.NoInputEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class NoInput extends GenericCallElement
{
	public EditPart createEditPart()
	{
		return new NoInputEditPart(this);
	}

	
	public Dimension getDefaultSize()
	{
		return IGraphicalLogAnalizerConstants.INITIAL_NO_INPUT_SIZE;
	}
}
