/*
 * Turns an "Add Child" request into an AddChildCommand that appends a fixed-size label to the
 * host's diagram model; other requests go to the parent policy. Edit parts also build and execute
 * this command directly to seed default answer labels. In that case no host is set, so the
 * prompt-mode switch is skipped.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

/*
 * Edit policy that turns an "Add Child" request into a command adding a
 * label child to the host element.
 */

public class ConfirmationEditPolicy extends LogicElementEditPolicy
{

	/**
	 * Holds the label text, a seven-slot item list, the parent diagram and an optional host.
	 * execute builds and attaches the label, and undo detaches it.
	 */
	public static class AddChildCommand extends Command
	{

		public LogicLabel label = null;

		protected EditPart host = null;

		protected LogicDiagram parent = null;

		protected String contents = new String("");

		/**
		 * Seven slots, each filled with an empty string in the constructor, so that setItems and
		 * the label can index positions 0 to 6.
		 */
		protected Vector items = new Vector(7);

		public AddChildCommand()
		{
			super(CallFlowResourceHandler.getString("AddChildAction.AddChild.ActionLabelText"));//$NON-NLS-1$
			for (int i = 0; i < 7; i++)
				items.add(new String(""));
		}

		public void setContents(String string)
		{
			contents = new String(string);
		}

		public void setHost(EditPart p)
		{
			host = p;
		}

		/**
		 * Copies position by position and replaces only slots whose value differs. A short vector
		 * or a non-string entry throws inside the try block, and that slot keeps its old value.
		 */
		public void setItems(Vector items)
		{
			for (int i = 0; i < 7; i++)
			{
				try
				{
					if (!this.items.get(i).equals(items.get(i)))
						this.items.set(i, new String((String) items.get(i)));
				} catch (Exception e)
				{
				}
			}
		}

		public void setItems(String items)
		{
			contents = new String(items);
		}

		public void setParent(LogicSubpart subpart)
		{
			// The subpart must be a LogicDiagram, or a ClassCastException is thrown.
			parent = (LogicDiagram) subpart;
		}

		public void execute()
		{
			parent.getSize();
			if (label == null)
			{
				label = new LogicLabel();
			}
			// The label sits at x 87 and y equal to the child count times 19, with size 88 by 19.
			// Example: with two existing children, the new label goes to (87, 38).
			label.setLabelLocation(new Point(86 + 1, parent.getChildren().size() * 19));
			Dimension dim = label.getSize();
			dim.width = 88;
			dim.height = 19;
			label.setLabelSize(dim);
			label.setLabelContents(contents);
			label.setLabelName(contents);
			label.setParentModel(parent);
			label.setItems(this.items);
			label.editable = false;
			// switch the host prompt to auto mode
			if (host != null && host instanceof com.ibm.voicetools.callflow.designer.edit.PromptEditPart)
			{
				PromptEditPart pep = (PromptEditPart) host;
				pep.setPromptAutoMode();
			}
			parent.addChild(label);
		}

		public void redo()
		{
			execute();
		}

		/**
		 * Shrinks the parent by one 19-pixel row and removes the label. Clearing the field makes a
		 * redo create a fresh label.
		 */
		public void undo()
		{
			if (label != null)
			{
				Dimension size = parent.getSize();
				size.height -= 19;
				parent.setSize(size);
				parent.removeChild(label);
				label = null;
			}
		}

	}

	private static final String ADDCHILD_REQUEST = "Add Child"; //$NON-NLS-1$

	// getcommand() is the call back we register for when we want to create a
	// command from a request
	public Command getCommand(Request request)
	{
		// The request type is matched by exact string.
		if (ADDCHILD_REQUEST.equals(request.getType()))
			return getAddChildCommand();
		return super.getCommand(request);
	}

	protected Command getAddChildCommand()
	{
		AddChildCommand command = new AddChildCommand();
		command.setParent((LogicSubpart) getHost().getModel());
		command.setHost(getHost());//used in execute() to set the
		// prompt mode to auto
		return command;
	}

}
