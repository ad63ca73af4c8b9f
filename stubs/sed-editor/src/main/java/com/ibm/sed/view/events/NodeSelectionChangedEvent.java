/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.events;

import java.util.List;

/** The selected nodes changed. */
public class NodeSelectionChangedEvent extends java.util.EventObject {
	private final List selectedNodes;
	private final int caretPosition;

	public NodeSelectionChangedEvent(Object source, List selectedNodes, int caretPosition) {
		super(source);
		this.selectedNodes = selectedNodes;
		this.caretPosition = caretPosition;
	}

	public List getSelectedNodes() {
		return selectedNodes;
	}

	public int getCaretPosition() {
		return caretPosition;
	}
}
