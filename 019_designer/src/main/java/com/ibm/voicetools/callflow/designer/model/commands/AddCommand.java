/*
 * Command that inserts a LogicSubpart into a LogicDiagram and removes it again on undo. setParent
 * and setChild must be called before execute.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.commands.Command;

public class AddCommand extends Command {
	private LogicDiagram parent;
	private LogicSubpart child;
	/**
	 * Left at -1, execute appends the child. Any value of zero or more from setIndex inserts it at
	 * that position instead.
	 */
	private int index = -1;

	public AddCommand() {
		super(CallFlowResourceHandler.getString("AddCommand.Label")); //$NON-NLS-1$
	}

	public void setChild(LogicSubpart child) {
		this.child = child;
	}

	public void setIndex(int i) {
		index = i;
	}

	public void setParent(LogicDiagram parent) {
		this.parent = parent;
	}

	public LogicDiagram getParent() {
		return parent;

	}

	public void execute() {

		if (index < 0) {
			parent.addChild(child);
		} else {
			parent.addChild(child, index);
		}

	}

	public void undo() {
		parent.removeChild(child);
	}
}
