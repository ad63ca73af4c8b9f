/*
 * Turns wire requests on a node into ConnectionCommands. A new wire is built in two steps:
 * getConnectionCreateCommand on the source part stores a half-filled command in the request, and
 * getConnectionCompleteCommand on the target part finishes that same object. Moving either end of
 * an existing wire gets a fresh command on that wire. Each terminal name comes from the anchor the
 * host edit part picks for the request.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.model.commands.ConnectionCommand;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * Makes and moves wires: a wire starts at the source terminal nearest the pointer of a part that
 * has no outgoing wire yet, and ends at the target terminal nearest the pointer.
 */
public class LogicNodeEditPolicy extends GraphicalNodeEditPolicy {

	protected LogicEditPart getLogicEditPart() {
		return (LogicEditPart) getHost();
	}

	protected LogicSubpart getLogicSubpart() {
		return (LogicSubpart) getHost().getModel();
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		// Parts that refuse to start a wire, such as the diagram, whose isConnectionStartAllowed
		// returns false, give no command.
		if (!getLogicEditPart().isConnectionStartAllowed())
			return null;
		ConnectionAnchor anchor = getLogicEditPart().getSourceConnectionAnchor(request);
		// Without a source anchor for this request there is no terminal to name, so no wire starts
		// here.
		if (anchor == null)
			return null;
		// the palette's connection tool has no factory: the command makes the wire
		ConnectionCommand cmd = new ConnectionCommand();
		cmd.setSource(getLogicSubpart());
		cmd.setSourceTerminal(getLogicEditPart().mapConnectionAnchorToTerminal(anchor));
		request.setStartCommand(cmd);
		return cmd;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// This is the command stored by getConnectionCreateCommand on the source part; it is null
		// when that step gave none, and then the wire cannot end here.
		ConnectionCommand cmd = (ConnectionCommand) request.getStartCommand();
		ConnectionAnchor anchor = getLogicEditPart().getTargetConnectionAnchor(request);
		if (cmd == null || anchor == null)
			return null;
		cmd.setTarget(getLogicSubpart());
		cmd.setTargetTerminal(getLogicEditPart().mapConnectionAnchorToTerminal(anchor));
		return cmd;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		ConnectionAnchor anchor = getLogicEditPart().getSourceConnectionAnchor(request);
		if (anchor == null)
			return null;
		ConnectionCommand cmd = new ConnectionCommand();
		// The command carries the wire being moved together with its new source part and terminal.
		cmd.setWire((Wire) request.getConnectionEditPart().getModel());
		cmd.setSource(getLogicSubpart());
		cmd.setSourceTerminal(getLogicEditPart().mapConnectionAnchorToTerminal(anchor));
		return cmd;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		ConnectionAnchor anchor = getLogicEditPart().getTargetConnectionAnchor(request);
		if (anchor == null)
			return null;
		ConnectionCommand cmd = new ConnectionCommand();
		cmd.setWire((Wire) request.getConnectionEditPart().getModel());
		cmd.setTarget(getLogicSubpart());
		cmd.setTargetTerminal(getLogicEditPart().mapConnectionAnchorToTerminal(anchor));
		return cmd;
	}
}
