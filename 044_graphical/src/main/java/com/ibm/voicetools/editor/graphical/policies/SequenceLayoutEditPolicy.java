/*
 * Supplies the edit commands for a container whose children are laid out by explicit rectangles
 * stored on their models. Resize requests are turned into one command per selected child, built by
 * comparing the child model's current size and location with the rectangle the request proposes.
 * Creation requests put the request's location and size onto the new model and wrap it in a create
 * command for the host. Children get resizable edit policies, which is what produces the
 * change-bounds requests that come back here.
 */
package com.ibm.voicetools.editor.graphical.policies;

import com.ibm.voicetools.editor.graphical.commands.DynamicCommand;
import com.ibm.voicetools.editor.graphical.commands.DynamicCreateCommand2;
import com.ibm.voicetools.editor.graphical.commands.DynamicMoveAndOrResizeCommand;
import com.ibm.voicetools.editor.graphical.commands.DynamicMoveCommand;
import com.ibm.voicetools.editor.graphical.commands.DynamicResizeCommand;
import com.ibm.voicetools.editor.graphical.editparts.IDynamicEditPart;
import com.ibm.voicetools.editor.graphical.model.IDynamicDrawable;
import com.ibm.voicetools.editor.graphical.model.IDynamicModel;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

public class SequenceLayoutEditPolicy extends OrderedLayoutEditPolicy
													implements IDynamicEditPolicy {
/**
 * @see org.eclipse.gef.EditPolicy#getCommand(Request)
 */
public Command getCommand(Request request) {
	
	// Resize-children requests are handled here instead of by the superclass, so every selected
	// child gets its own move and/or resize command.
	if (REQ_RESIZE_CHILDREN.equals(request.getType()))
		return getResizeChildrenCommand((ChangeBoundsRequest)request);

	return super.getCommand(request);
}

public Object getConstraintFor(Rectangle rect) {
	// A new rectangle is built so the constraint does not share the rectangle passed in, which the
	// caller has just translated and may keep using.
	return new Rectangle(rect);
}

protected Object getConstraintFor(ChangeBoundsRequest request,
								  GraphicalEditPart child)
{
	// The child's current figure bounds are moved and sized by the request's deltas.
	Rectangle rect = request.getTransformedRectangle(child.getFigure().getBounds());
	// The rectangle is then made relative to the container's client area. For example, with the
	// client area at (5,5), a transformed rectangle at (105,55,40,20) becomes (100,50,40,20).
	rect.translate(getLayoutOrigin().getNegated());
	return getConstraintFor(rect);
}

protected Command getCreateCommand(CreateRequest aRequest)
{
	Object newObject = aRequest.getNewObject();
	
	// Only dynamic models created inside a dynamic host are handled; any other pairing gets no
	// command.
	if (newObject instanceof IDynamicModel && getHost() instanceof IDynamicEditPart) {
		DynamicCreateCommand2 result = new DynamicCreateCommand2();
		if (newObject instanceof IDynamicDrawable) {
			// The request's location and size are written onto the new model now, before the
			// command runs, so the model already holds its bounds when it is added.
			if (aRequest.getLocation() != null) {
				((IDynamicDrawable)newObject).setLocation(aRequest.getLocation());
			}
			if (aRequest.getSize() != null) {
				((IDynamicDrawable)newObject).setSize(aRequest.getSize());
			}
		}
		result.setChildAdded((IDynamicModel)newObject);
		result.setParentEditPart((IDynamicEditPart)getHost());
		return result;
	}
	
	return null;
}

protected Command getDeleteDependantCommand(Request request) { return null; }

protected EditPart getInsertionReference(Request request) {
	return null;
}

/**
 * Returns the top-left of the container's client area, which getConstraintFor subtracts to get
 * child-relative coordinates.
 */
protected Point getLayoutOrigin() {
	return getLayoutContainer().getClientArea().getLocation();
}

protected Command getResizeChildrenCommand(ChangeBoundsRequest request) {

	
	// Each child's command is collected into one compound command, so the whole resize can be
	// undone as a single step.
	CompoundCommand command = new CompoundCommand();

	List children = request.getEditParts();
	for (int i = 0; i < children.size(); i++) {
		GraphicalEditPart child = (GraphicalEditPart)children.get(i);
		Command cmd = createChangeConstraintCommand(request, child, translateToModelConstraint(getConstraintFor(request,child)));
		command.add(cmd);
	}

	// With exactly one child command, unwrap returns that command by itself instead of the
	// compound wrapper.
	return command.unwrap();
}

/**
 * @see org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy#createAddCommand(EditPart, EditPart)
 */
protected Command createAddCommand(EditPart child, EditPart after) { return null; }

protected Command createChangeConstraintCommand(ChangeBoundsRequest request, GraphicalEditPart child, Object constraint) {
	return createChangeConstraintCommand(child,constraint);
}
/**
 * @see org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy#createChangeConstraintCommand(EditPart, Object)
 */
protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
	// return a move and/or resize command for the changed bounds
if ((child.getModel() instanceof IDynamicDrawable)) {
	// The old bounds come from the model and the new bounds from the Rectangle constraint; the
	// command type depends on which of the two parts differ.
	boolean sizeChange = false;
	boolean locationChange = false;
	Dimension oldSize = ((IDynamicDrawable)child.getModel()).getSize();
	Point oldLocation = ((IDynamicDrawable)child.getModel()).getLocation();
	Dimension newSize = ((Rectangle)constraint).getSize();
	Point newLocation = ((Rectangle)constraint).getLocation();
	if (oldSize != null) {
		if (!oldSize.equals(newSize)) {
			sizeChange = true;
		}
	} else {
		// When the model has no size yet, any non-null new size counts as a change.
		if (newSize != null && !newSize.equals(oldSize)) {
			sizeChange = true;
		}
	}
	if (oldLocation != null) {
		if (!oldLocation.equals(newLocation)) {
			locationChange = true;
		}
	} else {
		if (newLocation != null && !newLocation.equals(oldLocation)) {
			locationChange = true;
		}
	}
	DynamicCommand command = null;
	// With both flags set, a single combined command is used. For example, old (10,10) 40x20
	// against new (12,10) 50x20 changes both parts.
	if (locationChange && sizeChange) {
		command = new DynamicMoveAndOrResizeCommand();
		((DynamicMoveAndOrResizeCommand)command).setModel((IDynamicDrawable)child.getModel());
		((DynamicMoveAndOrResizeCommand)command).setNewLocation(newLocation);
		((DynamicMoveAndOrResizeCommand)command).setNewSize(newSize);
	} else {  // only one resize or the other will return true, therefore we can use a muliple if set here
		// When neither flag is set, no command is built and null is returned.
		if (locationChange) {
			command = new DynamicMoveCommand();
			((DynamicMoveCommand)command).setModel((IDynamicDrawable)child.getModel());
			((DynamicMoveCommand)command).setNewLocation(newLocation);
		}
		if (sizeChange) {
			command = new DynamicResizeCommand();
			((DynamicResizeCommand)command).setModel((IDynamicDrawable)child.getModel());
			((DynamicResizeCommand)command).setNewSize(newSize);
		}
	}
	return command;
} else {
	// Children whose model is not drawable cannot be moved or resized, so an unexecutable command
	// blocks the request.
	return UnexecutableCommand.INSTANCE;
}

	
}
protected EditPolicy createChildEditPolicy(EditPart child) {
	// Every child gets a resizable policy, so its handles send the change-bounds requests that end
	// up in getResizeChildrenCommand.
	return new ResizableEditPolicy();
}
/**
 * @see org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy#createMoveChildCommand(EditPart, EditPart)
 */
protected Command createMoveChildCommand(EditPart child, EditPart after) { return null; }
protected Object translateToModelConstraint(Object constraint) {
	// The constraint is passed through unchanged, so the Rectangle from getConstraintFor reaches
	// createChangeConstraintCommand, which casts it back to Rectangle.
	return constraint;
}

}
