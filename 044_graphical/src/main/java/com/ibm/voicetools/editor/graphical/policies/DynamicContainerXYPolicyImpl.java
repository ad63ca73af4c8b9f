package com.ibm.voicetools.editor.graphical.policies;

import com.ibm.voicetools.editor.graphical.commands.DynamicCreateCommand2;
import com.ibm.voicetools.editor.graphical.commands.DynamicMoveAndOrResizeCommand;
import com.ibm.voicetools.editor.graphical.commands.DynamicMoveCommand;
import com.ibm.voicetools.editor.graphical.commands.DynamicResizeCommand;
import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * The layout policy of a dynamic container whose children stand where they are put: creation
 * adds the new model at the drop point, and moving or resizing a child moves or resizes its model.
 */
public class DynamicContainerXYPolicyImpl extends XYLayoutEditPolicy implements IDynamicEditPolicy {

	protected Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObject();
		if (!(newObject instanceof IDynamicModel) || !(getHost() instanceof IDynamicEditPart))
			return null;
		// the location stays absolute: the command makes it relative to the container
		if (newObject instanceof IDynamicDrawable) {
			if (request.getLocation() != null)
				((IDynamicDrawable) newObject).setLocation(request.getLocation());
			if (request.getSize() != null)
				((IDynamicDrawable) newObject).setSize(request.getSize());
		}
		DynamicCreateCommand2 command = new DynamicCreateCommand2();
		command.setChildAdded((IDynamicModel) newObject);
		command.setParentEditPart((IDynamicEditPart) getHost());
		return command;
	}

	/**
	 * A move, a resize or both, as the new bounds differ from the model's; null when neither does.
	 */
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		if (!(child.getModel() instanceof IDynamicDrawable) || !(constraint instanceof Rectangle))
			return null;
		IDynamicDrawable model = (IDynamicDrawable) child.getModel();
		Dimension newSize = ((Rectangle) constraint).getSize();
		Point newLocation = ((Rectangle) constraint).getLocation();
		boolean resized = !newSize.equals(model.getSize());
		boolean moved = !newLocation.equals(model.getLocation());
		if (moved && resized) {
			DynamicMoveAndOrResizeCommand command = new DynamicMoveAndOrResizeCommand();
			command.setModel(model);
			command.setNewLocation(newLocation);
			command.setNewSize(newSize);
			return command;
		}
		if (moved) {
			DynamicMoveCommand command = new DynamicMoveCommand();
			command.setModel(model);
			command.setNewLocation(newLocation);
			return command;
		}
		if (resized) {
			DynamicResizeCommand command = new DynamicResizeCommand();
			command.setModel(model);
			command.setNewSize(newSize);
			return command;
		}
		return null;
	}

	protected Command getDeleteDependantCommand(org.eclipse.gef.Request request) {
		return null;
	}
}
