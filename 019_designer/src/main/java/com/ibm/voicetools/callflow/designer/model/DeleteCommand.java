package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * Removes a part from the part that holds it, with the wires that reach or leave it or its
 * children (the labels of a node); undo puts all back in place.
 */
public class DeleteCommand extends Command {

	private LogicSubpart child;
	private LogicDiagram parent;
	private int index = -1;
	private List wires = new ArrayList();

	public DeleteCommand() {
		super(CallFlowResourceHandler.getString("DeleteCommand.Label")); //$NON-NLS-1$
	}

	public void setChild(LogicSubpart c) {
		child = c;
	}

	public void setParent(LogicDiagram p) {
		parent = p;
	}

	public void execute() {
		wires.clear();
		collectWires(child);
		for (Iterator it = wires.iterator(); it.hasNext();) {
			Wire w = (Wire) it.next();
			w.detachSource();
			w.detachTarget();
		}
		index = parent.getChildren().indexOf(child);
		parent.removeChild(child);
	}

	public void redo() {
		execute();
	}

	public void undo() {
		parent.addChild(child, index);
		for (Iterator it = wires.iterator(); it.hasNext();) {
			Wire w = (Wire) it.next();
			w.attachSource();
			w.attachTarget();
		}
	}

	private void collectWires(LogicSubpart part) {
		addAll(part.getSourceConnections());
		addAll(part.getTargetConnections());
		if (part instanceof LogicDiagram)
			for (Iterator it = ((LogicDiagram) part).getChildren().iterator(); it.hasNext();)
				collectWires((LogicSubpart) it.next());
	}

	private void addAll(List l) {
		for (Iterator it = l.iterator(); it.hasNext();) {
			Object w = it.next();
			if (!wires.contains(w))
				wires.add(w);
		}
	}
}
