package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.CreateCommand;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.commands.SetConstraintCommand;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Places the children of a part (the nodes of the diagram, the labels of a node) where they are
 * dropped or moved to.
 */
public class PromptXYLayoutEditPolicy extends XYLayoutEditPolicy {

	protected Command createAddCommand(EditPart child, Object constraint) {
		return null;
	}

	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		SetConstraintCommand cmd = new SetConstraintCommand();
		cmd.setPart((LogicSubpart) child.getModel());
		cmd.setLocation((Rectangle) constraint);
		return cmd;
	}

	protected Command getCreateCommand(CreateRequest request) {
		// asked once: a pasted copy is filled from its original each time it is asked for
		Object child = request.getNewObject();
		if (!(child instanceof LogicSubpart))
			return null;
		CreateCommand create = new CreateCommand();
		create.setParent((LogicDiagram) getHost().getModel());
		create.setChild((LogicSubpart) child);
		create.setLocation((Rectangle) getConstraintFor(request));
		create.setRoot(getHost().getRoot());
		return create;
	}

	protected Command getDeleteDependantCommand(org.eclipse.gef.Request request) {
		return null;
	}
}
