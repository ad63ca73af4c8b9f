/*
 * Draws an output node as a stack of labels with one outgoing connection terminal. The constructor
 * registers that terminal under SimpleOutput.TERMINAL_OUT. Callers then add labels: an
 * icon-and-text label through setFigure, or plain image or text labels through the other two
 * methods, and the StackLayout stacks them.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.SimpleOutput;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public class OutputFigure 
	extends NodeFigure
{
public OutputFigure() {

	// terminals
	FixedConnectionAnchor anchor;
	anchor = new FixedConnectionAnchor(this);
	anchor.topDown = true;
	anchor.leftToRight = false;
	// Half the height at construction time; nothing in this class recomputes it after a resize.
	anchor.offsetV = getSize().height / 2;
	outputConnectionAnchors.addElement(anchor);
	connectionAnchors.put(SimpleOutput.TERMINAL_OUT, anchor);
	setLayoutManager(new StackLayout());
}
public void setFigure (Image icon, String text, Dimension iconDim, Dimension size) {
	// Both icon and text are required; if either is null, no label is added.
	if (icon == null) {
		return;
	}
	if ( text == null) {
		return;
	}
	Label l = new Label (icon);
	l.setBounds(new Rectangle(0,0,size.width, size.height));
	l.setIconDimension(iconDim);
	l.setIconAlignment(PositionConstants.RIGHT);
	l.setIconTextGap(0);
	l.setText(text);
	l.setTextPlacement(PositionConstants.RIGHT);
	add(l); 
}
public void addLabelChild(Image image) {
	if (image == null) {
		return;
	} else {
		add(new Label(image));
	}
}
public void addLabelChildText(String text) {
	if (text == null) {
		return;
	} else {
		add(new Label(text));
	}
}

}
