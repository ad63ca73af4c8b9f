/*
 * Replaces the bendpoint at index with one built from the new offsets, keeping the old object so
 * undo can restore it.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.WireBendpoint;

/**
 * Moves a bendpoint of a wire.
 */
public class MoveBendpointCommand extends BendpointCommand {

	private WireBendpoint old;

	public void execute() {
		old = (WireBendpoint) wire.getBendpoints().get(index);
		wire.setBendpoint(index, newBendpoint());
	}

	public void undo() {
		wire.setBendpoint(index, old);
	}
}
