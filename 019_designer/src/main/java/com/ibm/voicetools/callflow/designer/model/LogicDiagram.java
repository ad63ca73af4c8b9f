package com.ibm.voicetools.callflow.designer.model;

import java.util.List;
import java.util.Vector;

/**
 * A part that holds other parts: the diagram itself, and the nodes that hold their choice labels.
 */
public class LogicDiagram extends LogicSubpart {

	static final long serialVersionUID = 1L;
	private static int count = 0;

	protected List children = new Vector();

	public void addChild(LogicSubpart child) {
		addChild(child, -1);
	}

	/** Adds the child at index, or at the end for a negative index. */
	public void addChild(LogicSubpart child, int index) {
		if (index >= 0)
			children.add(index, child);
		else
			children.add(child);
		fireStructureChange(CHILDREN, child);
	}

	public void removeChild(LogicSubpart child) {
		children.remove(child);
		fireStructureChange(CHILDREN, child);
	}

	public List getChildren() {
		return children;
	}

	public String getId() {
		return getID();
	}

	public String getNewID() {
		return Integer.toString(count++);
	}
}
