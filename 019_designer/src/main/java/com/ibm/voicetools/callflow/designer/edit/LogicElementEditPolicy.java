/*
 * Answers a delete request with a DeleteCommand on the part that holds the host, but only when
 * that parent's model is a LogicDiagram.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.DeleteCommand;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Lets a part be deleted from the part that holds it.
 */
public class LogicElementEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest request) {
		Object parent = getHost().getParent().getModel();
		// Under any other parent there is no command, so the part cannot be deleted from there.
		if (!(parent instanceof LogicDiagram))
			return null;
		DeleteCommand cmd = new DeleteCommand();
		cmd.setParent((LogicDiagram) parent);
		cmd.setChild((LogicSubpart) getHost().getModel());
		return cmd;
	}
}
