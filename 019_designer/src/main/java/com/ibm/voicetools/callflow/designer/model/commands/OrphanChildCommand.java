/*
 * Command that detaches a LogicSubpart from its LogicDiagram and, on undo, reinserts it at the
 * position it held. setParent and setChild must be called before execute.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.LogicDiagram;
import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.gef.commands.Command;

public class OrphanChildCommand extends Command {
	private LogicDiagram cParent;
	private LogicSubpart child;
	private int  index;
	public OrphanChildCommand() {
		super(CallFlowResourceHandler.getString("OrphanChildCommand.Label")); //$NON-NLS-1$
	}
	public void setChild(LogicSubpart child) {
		this.child = child;
	}
	public void setParent(LogicDiagram logicDiagram) {
		this.cParent = logicDiagram;

	}
	public void execute()
	{
		// The position has to be taken before removal, since afterwards indexOf no longer finds
		// the child. Redo skips this step and keeps the first index.
		index = cParent.getChildren().indexOf(child);
		cParent.removeChild(child);
	}
	
	public void redo()
	{
		cParent.removeChild(child);
	}

	public void undo()
	{
		cParent.addChild(child, index);
	}
}
