package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.DeleteCommand;
import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;

import java.util.List;

import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.swt.accessibility.AccessibleEvent;

/**
 * Edit part of a part that holds other parts (the diagram, and the nodes with their choice
 * labels).
 */
public abstract class LogicContainerEditPart extends LogicEditPart {

	protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getName(AccessibleEvent e) {
				e.result = getModel().toString();
			}
		};
	}

	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new LogicContainerEditPolicy());
	}

	protected LogicDiagram getLogicDiagram() {
		return (LogicDiagram) getModel();
	}

	protected List getModelChildren() {
		return getLogicDiagram().getChildren();
	}

	/** Lays the children out again after this part changed; a plain container leaves them. */
	public void resizeChildren() {
	}

	/** The command that removes a child part of this container. */
	public Command getDeleteCommand(EditPart child) {
		DeleteCommand cmd = new DeleteCommand();
		cmd.setParent(getLogicDiagram());
		cmd.setChild((LogicSubpart) child.getModel());
		return cmd;
	}
}
