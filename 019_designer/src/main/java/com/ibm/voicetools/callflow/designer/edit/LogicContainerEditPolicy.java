/*
 * Builds the container commands for the diagram and node edit parts: creation through this role is
 * refused, and each part taken out of this container gets its own OrphanChildCommand, all gathered
 * into one command.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.commands.OrphanChildCommand;

import java.util.Iterator;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Lets parts leave the part that holds them (when they move to another container).
 */
public class LogicContainerEditPolicy extends ContainerEditPolicy {

	protected Command getCreateCommand(CreateRequest request) {
		// Null means this role adds nothing to a create request, so drops on the diagram are
		// created by the layout policy, PromptXYLayoutEditPolicy.
		return null;
	}

	public Command getOrphanChildrenCommand(GroupRequest request) {
		CompoundCommand result = new CompoundCommand();
		for (Iterator it = request.getEditParts().iterator(); it.hasNext();) {
			OrphanChildCommand orphan = new OrphanChildCommand();
			orphan.setChild((LogicSubpart) ((EditPart) it.next()).getModel());
			// The host is a LogicContainerEditPart, whose model is a LogicDiagram.
			orphan.setParent((LogicDiagram) getHost().getModel());
			result.add(orphan);
		}
		// unwrap gives the lone command when one part is orphaned, the compound for several, and
		// an unexecutable command for an empty request.
		return result.unwrap();
	}
}
