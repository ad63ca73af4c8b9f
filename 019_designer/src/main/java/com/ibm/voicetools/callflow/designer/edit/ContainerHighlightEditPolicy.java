/*
 * Tints the host figure's background blue while a move, add, connection start, connection end or
 * create request is over it, and restores the saved colour when the feedback is erased. The
 * revertColor field holds the original colour and also shows that a highlight is active.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.LogicColorConstants;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.swt.graphics.Color;

public class ContainerHighlightEditPolicy extends GraphicalEditPolicy
{

	private Color revertColor;

	public ContainerHighlightEditPolicy()
	{
	}

	/**
	 * Claims the host only for selection hover requests; returning null for everything else keeps
	 * this policy from becoming a target.
	 */
	public EditPart getTargetEditPart(Request request)
	{
		if (request.getType().equals("selection hover")) //$NON-NLS-1$
			return getHost();
		else
			return null;
	}

	public void eraseTargetFeedback(Request request)
	{
		// If no highlight is showing, erasing has no effect.
		if (revertColor != null)
		{
			setContainerBackground(revertColor);
			revertColor = null;
		}
	}

	public void showTargetFeedback(Request request)
	{
		if (request.getType().equals(org.eclipse.gef.RequestConstants.REQ_MOVE) || request.getType().equals("add children") //$NON-NLS-1$
				|| request.getType().equals(org.eclipse.gef.RequestConstants.REQ_CONNECTION_START) || request.getType().equals(org.eclipse.gef.RequestConstants.REQ_CONNECTION_END)
				|| request.getType().equals(org.eclipse.gef.RequestConstants.REQ_CREATE))
		{
			showHighlight();
		}
	}

	protected void showHighlight()
	{
		// The colour is saved only when no highlight is active, so repeated show calls cannot
		// overwrite the saved original with the blue.
		if (revertColor == null)
		{
			revertColor = getContainerBackground();
			setContainerBackground(LogicColorConstants.logicBackgroundBlue);
		}
	}

	private void setContainerBackground(Color color)
	{
		getContainerFigure().setBackgroundColor(color);
	}

	private Color getContainerBackground()
	{
		return getContainerFigure().getBackgroundColor();
	}

	private IFigure getContainerFigure()
	{
		return ((GraphicalEditPart) getHost()).getFigure();
	}
}
