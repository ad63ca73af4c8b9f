package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * In the outline, a dragged item is moved by the container that holds it.
 */
public class LogicTreeEditPolicy extends AbstractEditPolicy {

	public Command getCommand(Request request) {
		if (RequestConstants.REQ_MOVE.equals(request.getType()) && getHost().getParent() != null) {
			request.setType(RequestConstants.REQ_MOVE_CHILDREN);
			Command cmd = getHost().getParent().getCommand(request);
			request.setType(RequestConstants.REQ_MOVE);
			return cmd;
		}
		return null;
	}
}
