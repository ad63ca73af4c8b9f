package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Moves or resizes a part; a size that is not given keeps the part's own.
 */
public class SetConstraintCommand extends Command {

	private LogicSubpart part;
	private Point newPos, oldPos;
	private Dimension newSize, oldSize;

	public SetConstraintCommand() {
		super(CallFlowResourceHandler.getString("SetConstraintCommand.Label")); //$NON-NLS-1$
	}

	public void setPart(LogicSubpart part) {
		this.part = part;
	}

	public void setLocation(Point p) {
		newPos = p;
	}

	/** Takes the rectangle's location, and its size unless it is empty. */
	public void setLocation(Rectangle r) {
		setLocation(r.getLocation());
		if (r.width >= 0 && r.height >= 0)
			setSize(r.getSize());
	}

	public void setSize(Dimension d) {
		newSize = d;
	}

	public void execute() {
		oldPos = part.getLocation();
		oldSize = new Dimension(part.getSize());
		redo();
	}

	public void redo() {
		if (newPos != null)
			part.setLocation(newPos);
		if (newSize != null)
			part.setSize(newSize);
	}

	public void undo() {
		part.setLocation(oldPos);
		part.setSize(oldSize);
	}
}
