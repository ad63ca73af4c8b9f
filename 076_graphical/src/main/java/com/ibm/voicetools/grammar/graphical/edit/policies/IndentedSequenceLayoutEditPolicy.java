/*
 * Sequence layout policy that answers every create request with a null command, so its host
 * produces no creation command.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import com.ibm.voicetools.editor.graphical.policies.SequenceLayoutEditPolicy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

public class IndentedSequenceLayoutEditPolicy extends SequenceLayoutEditPolicy {
	
	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}
}
