/*
 * Supplies the delete command for a dynamic edit part. The command removes the host's model from
 * its parent's model. Hosts whose parent model is not a container, or whose own model is not a
 * dynamic model, get no command.
 */
package com.ibm.voicetools.editor.graphical.policies;

import com.ibm.voicetools.editor.graphical.commands.DynamicDeleteCommand;
import com.ibm.voicetools.editor.graphical.model.IDynamicContainer;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Deletes the host's model from the model of the host's parent.
 */
public class DynamicComponentEditPolicy extends ComponentEditPolicy implements IDynamicEditPolicy {

	protected Command createDeleteCommand(GroupRequest request) {
		// The host must have a parent edit part, or this call fails.
		Object parent = getHost().getParent().getModel();
		Object child = getHost().getModel();
		if (!(parent instanceof IDynamicContainer) || !(child instanceof IDynamicModel))
			return null;
		DynamicDeleteCommand command = new DynamicDeleteCommand();
		command.setContentsModel((IDynamicContainer) parent);
		command.setChildToDelete((IDynamicModel) child);
		return command;
	}
}
