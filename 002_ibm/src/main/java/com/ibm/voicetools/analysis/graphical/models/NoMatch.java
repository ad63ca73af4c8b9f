/*
 * Call element for a no-match event: a GenericCallElement whose only changes are NoMatchEditPart
 * and the INITIAL_NO_MATCH_SIZE default size.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.analysis.graphical.IGraphicalLogAnalizerConstants;
import com.ibm.voicetools.analysis.graphical.editparts.NoMatchEditPart;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;

public class NoMatch extends GenericCallElement
{
	public EditPart createEditPart()
	{
		return new NoMatchEditPart(this);
	}

	
	public Dimension getDefaultSize()
	{
		return IGraphicalLogAnalizerConstants.INITIAL_NO_MATCH_SIZE;
	}
}
