/*
 * Direct edit policy for comments. On commit it builds a command that sets the new text and chains
 * a resize. The resize fits the width to the text, clamped to the comment's min and max widths,
 * and keeps the location and height. While the user types, each new value is shown at once on the
 * label.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.commands.CommentCommand;
import com.ibm.voicetools.callflow.designer.model.commands.SetConstraintCommand;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

public class CommentDirectEditPolicy extends DirectEditPolicy {
/**
 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
 */
protected Command getDirectEditCommand(DirectEditRequest request) {
	// The cell editor value is taken as a String.
	String newText = (String)request.getCellEditor().getValue();
	CommentEditPart host = (CommentEditPart)getHost();
	CommentCommand command =
		new CommentCommand((Comment)host.getModel(), newText);
		
	// Measures the text in the figure's own font, so the width matches what is drawn.
	Dimension newSize = FigureUtilities.getTextExtents(newText,
		host.getFigure().getFont());
		
	//Test new width vs Constraints
	int min = Comment.COMMENT_MIN_SZ.width;
	int max = Comment.COMMENT_MAX_SZ.width;
	
	int newWidth = newSize.width;
	// Text narrower than the minimum takes the minimum and text wider than the maximum takes the
	// maximum; an empty string gets the minimum width.
	if(newWidth < min)
		newWidth = min;
	else if(newWidth > max)
		newWidth = max;	
	
	SetConstraintCommand srcCommand = new SetConstraintCommand();
	srcCommand.setLocation(host.getCommentFigure().getLocation());
	// Only the width changes; the current figure height and location are kept.
	srcCommand.setSize(new Dimension(newWidth, host.getFigure().getSize().height));
	srcCommand.setPart((Comment)host.getModel());	
	
	// Chaining makes the text change and the resize run in order and undo as one command.
	return command.chain(srcCommand);
}

/**
 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
 */
protected void showCurrentEditValue(DirectEditRequest request) {
	String value = (String)request.getCellEditor().getValue();
	((Label)getHostFigure()).setText(value);
	// Forces an immediate repaint so each keystroke shows on the figure.
	getHostFigure().getUpdateManager().performUpdate();
	}
}
