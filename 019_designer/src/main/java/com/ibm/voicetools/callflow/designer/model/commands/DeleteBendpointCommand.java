/*
 * Keeps the removed bendpoint object, so undo can put the same object back at its index; execute
 * must come first.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.WireBendpoint;

/**
 * Removes a bendpoint from a wire.
 */
public class DeleteBendpointCommand extends BendpointCommand {

	private WireBendpoint old;

	public void execute() {
		old = (WireBendpoint) wire.getBendpoints().get(index);
		wire.removeBendpoint(index);
	}

	public void undo() {
		wire.insertBendpoint(index, old);
	}
}
