/*
 * Component policy whose delete command is always null, so its host yields no delete command.
 */
package com.ibm.voicetools.grammar.graphical.edit.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;

public class GrammarArrangeEditPartComponentPolicy extends GrammarBaseComponentEditPolicy {
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		return null;
	}
}
