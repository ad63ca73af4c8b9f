/*
 * Turns bendpoint requests on a wire into create, move or delete commands. Create and move record
 * the new point in the connection's own coordinates, plus its offsets from both end anchors, the
 * wire model taken from the request's source edit part, and the bendpoint's index.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.model.commands.BendpointCommand;
import com.ibm.voicetools.callflow.designer.model.commands.CreateBendpointCommand;
import com.ibm.voicetools.callflow.designer.model.commands.DeleteBendpointCommand;
import com.ibm.voicetools.callflow.designer.model.commands.MoveBendpointCommand;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.requests.LocationRequest;

public class WireBendpointEditPolicy
		extends BendpointEditPolicy {

	protected Command getCreateBendpointCommand(BendpointRequest request) {
		BendpointCommand command = new CreateBendpointCommand();
		Point loc = ((LocationRequest)request).getLocation();
		IFigure fig = getConnection();
		// translateToRelative changes the point in place, turning absolute request coordinates
		// into coordinates relative to the connection.
		fig.translateToRelative(loc);
		command.setLocation(loc);
		Point srcPoint = getConnection().getSourceAnchor()
				.getReferencePoint();
		Point tgtPoint = getConnection().getTargetAnchor()
				.getReferencePoint();
		// The anchor points are converted as well, so that they share one coordinate space with
		// loc before the differences are taken.
		fig.translateToRelative(srcPoint);
		fig.translateToRelative(tgtPoint);
		// Each offset is loc minus the anchor point; for example, loc (100,50) with source (40,20)
		// gives (60,30), and with target (160,80) gives (-60,-30).
		Dimension sourceDimension = loc.getDifference(srcPoint);
		Dimension targetDimension = loc.getDifference(tgtPoint);
		command.setRelativeDimensions(sourceDimension, targetDimension);
		command.setWire((Wire) ((EditPart)request.getSource())
				.getModel());
		command.setIndex(request.getIndex());
		return command;
	}

	protected Command getMoveBendpointCommand(BendpointRequest request) {
		BendpointCommand command = new MoveBendpointCommand();
		Point loc = ((LocationRequest)request).getLocation();
		IFigure fig = getConnection();
		// Move works the same way as create, differing only in the command class, so the stored
		// point and offsets use the same coordinate convention.
		fig.translateToRelative(loc);
		command.setLocation(loc);
		Point srcPoint = getConnection().getSourceAnchor()
				.getReferencePoint();
		Point tgtPoint = getConnection().getTargetAnchor()
				.getReferencePoint();
		fig.translateToRelative(srcPoint);
		fig.translateToRelative(tgtPoint);
		Dimension sourceDimension = loc.getDifference(srcPoint);
		Dimension targetDimension = loc.getDifference(tgtPoint);
		command.setRelativeDimensions(sourceDimension, targetDimension);
		command.setWire((Wire) ((EditPart)request.getSource())
				.getModel());
		command.setIndex(request.getIndex());
		return command;
	}

	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		BendpointCommand command = new DeleteBendpointCommand();
		// The delete command gets the request location without translation and no anchor offsets;
		// the wire and index are set as in the other commands.
		command.setLocation(((LocationRequest)request).getLocation());
		command.setWire((Wire) ((EditPart)request.getSource())
				.getModel());
		command.setIndex(request.getIndex());
		return command;
	}

}
