/*
 * Turns a GEF delete request on a wire into a ConnectionCommand that carries the host part's Wire
 * model.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.model.commands.ConnectionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Wire edit policy; supplies the command that deletes a wire.
 */
 
public class WireEditPolicy extends ConnectionEditPolicy {
/**
 * @see org.eclipse.gef.editpolicies.ConnectionEditPolicy#getDeleteCommand(GroupRequest)
 */
 
protected Command getDeleteCommand(GroupRequest request) {
	ConnectionCommand delCommand = new ConnectionCommand();
	// The host model is cast to Wire, so this policy only fits parts whose model is a Wire, as in
	// WireEditPart.
	delCommand.setWire((Wire) getHost().getModel());
	return delCommand;
}
}
