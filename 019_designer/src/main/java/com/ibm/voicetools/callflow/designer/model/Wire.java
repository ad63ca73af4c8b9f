package com.ibm.voicetools.callflow.designer.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection from a terminal of one part to a terminal of another, with the bendpoints the user
 * gave it. It carries the value its source puts out.
 */
public class Wire extends LogicElement {

	static final long serialVersionUID = 1L;

	protected boolean value;
	protected LogicSubpart source, target;
	public String sourceTerminal, targetTerminal;
	protected List bendpoints = new ArrayList();
	protected boolean selectable = true;

	public void attachSource() {
		if (getSource() == null || getSource().getSourceConnections().contains(this))
			return;
		getSource().connectOutput(this);
	}

	public void attachTarget() {
		if (getTarget() == null || getTarget().getTargetConnections().contains(this))
			return;
		getTarget().connectInput(this);
	}

	public void detachSource() {
		if (getSource() != null)
			getSource().disconnectOutput(this);
	}

	public void detachTarget() {
		if (getTarget() != null)
			getTarget().disconnectInput(this);
	}

	public List getBendpoints() {
		return bendpoints;
	}

	public void insertBendpoint(int index, WireBendpoint point) {
		bendpoints.add(index, point);
		firePropertyChange("bendpoint", null, null); //$NON-NLS-1$
	}

	public void removeBendpoint(int index) {
		bendpoints.remove(index);
		firePropertyChange("bendpoint", null, null); //$NON-NLS-1$
	}

	public void setBendpoint(int index, WireBendpoint point) {
		bendpoints.set(index, point);
		firePropertyChange("bendpoint", null, null); //$NON-NLS-1$
	}

	public void setBendpoints(List points) {
		bendpoints = points;
		firePropertyChange("bendpoint", null, null); //$NON-NLS-1$
	}

	public LogicSubpart getSource() {
		return source;
	}

	public void setSource(LogicSubpart part) {
		source = part;
	}

	public String getSourceTerminal() {
		return sourceTerminal;
	}

	public void setSourceTerminal(String terminal) {
		sourceTerminal = terminal;
	}

	public LogicSubpart getTarget() {
		return target;
	}

	public void setTarget(LogicSubpart part) {
		target = part;
	}

	public String getTargetTerminal() {
		return targetTerminal;
	}

	public void setTargetTerminal(String terminal) {
		targetTerminal = terminal;
	}

	public boolean getValue() {
		return value;
	}

	/** A changed value is shown by the wire and passed on by the part it reaches. */
	public void setValue(boolean value) {
		if (value == this.value)
			return;
		this.value = value;
		if (target != null)
			target.update();
		firePropertyChange("value", null, null); //$NON-NLS-1$
	}

	public boolean isSelectable() {
		return selectable;
	}

	/** The wire can then be neither selected nor reconnected. */
	public void makeUnselectable() {
		selectable = false;
	}

	public String toString() {
		return "Wire(" + getSource() + "," + getSourceTerminal() + "->" + getTarget() + "," + getTargetTerminal() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
