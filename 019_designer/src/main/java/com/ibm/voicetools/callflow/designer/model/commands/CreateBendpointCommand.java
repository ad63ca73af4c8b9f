package com.ibm.voicetools.callflow.designer.model.commands;

/**
 * Adds a bendpoint to a wire.
 */
public class CreateBendpointCommand extends BendpointCommand {

	public void execute() {
		wire.insertBendpoint(index, newBendpoint());
	}

	public void undo() {
		wire.removeBendpoint(index);
	}
}
