package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.model.WireBendpoint;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Base of the commands that add, move and remove a bendpoint of a wire. The bendpoint is given by
 * its index on the wire, its location and its offsets from the wire's two ends.
 */
public abstract class BendpointCommand extends Command {

	protected int index;
	protected Point location;
	protected Wire wire;
	protected Dimension d1, d2;

	public BendpointCommand() {
		super(CallFlowResourceHandler.getString("BendpointCommand.Label")); //$NON-NLS-1$
	}

	public void setIndex(int i) {
		index = i;
	}

	public void setLocation(Point p) {
		location = p;
	}

	public void setRelativeDimensions(Dimension dim1, Dimension dim2) {
		d1 = dim1;
		d2 = dim2;
	}

	public void setWire(Wire w) {
		wire = w;
	}

	/** A bendpoint at the given offsets. */
	protected WireBendpoint newBendpoint() {
		WireBendpoint wbp = new WireBendpoint();
		wbp.setRelativeDimensions(d1, d2);
		return wbp;
	}
}
