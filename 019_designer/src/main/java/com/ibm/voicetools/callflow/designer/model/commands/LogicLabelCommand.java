/*
 * Command that sets a LogicLabel's contents, with a null new text turned into an empty string.
 * Undo puts back the contents read when execute ran.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.LogicLabel;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.commands.Command;

public class LogicLabelCommand extends Command {

	private String oldName;
	private String newName;
	private LogicLabel label;
	

	public LogicLabelCommand (LogicLabel label, String newName) {
		super();
		setLabel(CallFlowResourceHandler.getString("LogicLabelCommand.Label")); //$NON-NLS-1$
		this.label = label;
		if (newName != null) {
			this.newName = newName;
		}
		else
		{
			this.newName = ""; //$NON-NLS-1$
		}
	}

	public void execute()
	{
		// Read before the set call; reading it afterwards would make undo restore the new text.
		this.oldName = label.getLabelContents();
		label.setLabelContents(newName);
	}
	public void undo()
	{
		label.setLabelContents(oldName);
	}
	
}
