package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.figures.OutputFigure;
import com.ibm.voicetools.callflow.designer.model.Start;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.swt.accessibility.AccessibleEvent;

/**
 * Edit part of a part with one output, the Start node: its icon and name, and the terminal its wire
 * leaves from.
 */
public class OutputEditPart extends LogicEditPart {

	protected AccessibleEditPart createAccessible() {
		return new AccessibleGraphicalEditPart() {
			public void getName(AccessibleEvent e) {
				e.result = getModel().toString();
			}
		};
	}

	protected IFigure createFigure() {
		OutputFigure figure = new OutputFigure();
		if (getModel() instanceof Start) {
			Start start = (Start) getModel();
			figure.setFigure(start.getIconImage(), start.getText(), start.getIconSize(), start.getSize());
		}
		return figure;
	}
}
