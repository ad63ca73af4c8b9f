/*
 * Turns a native drop on a comment element into a command that sets the comment's text from the
 * dropped data. getTargetEditPart claims the host for these drops, so the host is asked for the
 * command; all other requests go to the parent policy.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.commands.CommentCommand;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/**
 * Comment Edit Policy
 */
public class CommentEditPolicy extends LogicElementEditPolicy
{

	public Command getCommand(Request request)
	{
		if ("$Native Drop Request".equals(request.getType())) //$NON-NLS-1$
			return getDropTextCommand((NativeDropRequest) request);
		else
			return super.getCommand(request);
	}

	public EditPart getTargetEditPart(Request request)
	{
		if ("$Native Drop Request".equals(request.getType())) //$NON-NLS-1$
			return getHost();
		else
			return super.getTargetEditPart(request);
	}

	protected Command getDropTextCommand(NativeDropRequest request)
	{
		// Both casts are unchecked: the host model must be a Comment and the drop payload a
		// String, or a ClassCastException is thrown.
		Command commmand = new CommentCommand((Comment) getHost().getModel(), (String) request.getData());
		return commmand;
	}

}
