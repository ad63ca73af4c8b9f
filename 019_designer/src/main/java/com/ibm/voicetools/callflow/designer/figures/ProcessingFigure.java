/*
 * Shows a processing node: a ProcessingBorder paints the header, and a scroll pane over a freeform
 * layer holds the child figures returned by getContentsPane. Two input and two output anchors are
 * created once and stored both by terminal name and in the anchor lists. Before each layout,
 * validate repositions them from the current size. Several accessors cast getBorder() to
 * ProcessingBorder, so the border set in the constructor must stay in place.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Processing;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class ProcessingFigure
	extends EditableFigure
{
private IFigure pane;
public ProcessingFigure() {
	setBorder(new ProcessingBorder());
	pane = new FreeformLayer();
	pane.setLayoutManager(new FreeformLayout());
	setLayoutManager(new StackLayout());
	ScrollPane sp = new ScrollPane();
	add(sp);
	sp.setViewport(new FreeformViewport());
	sp.setContents(pane);
	// Anchors must exist before validate, since layoutConnectionAnchors reads them from the map
	// without a null check.
	createConnectionAnchors();
	setOpaque(false);
}
/**
 * @see com.ibm.voicetools.callflow.designer.figures.ProcessingBorder#getAudioRect()
 */
public Rectangle getAudioRect() {
	return ((ProcessingBorder)getBorder()).getAudioRect();
}
public void setBorderColor(Color c) {
	((ProcessingBorder)getBorder()).setBorderColor(c);
	repaint();
}
public Color getBorderColor() {
	return ((ProcessingBorder)getBorder()).getBorderColor();
}
public IFigure getContentsPane() {
	return pane;
}
public Color getInnerColor() {
	return ColorConstants.lightGray;
}
public void setInputConnectionAnchor(int offset, ConnectionAnchor anchor) {
	// offset indexes Processing.TERMINALS_IN; only 0 and 1 are used here, and an index outside
	// that array throws ArrayIndexOutOfBoundsException.
	connectionAnchors.put(Processing.TERMINALS_IN[offset], anchor);
}
public void setOutputConnectionAnchor(int offset, ConnectionAnchor anchor) {
	connectionAnchors.put(Processing.TERMINALS_OUT[offset], anchor);
}
public void setParams (String theText, String theId, String theAlias, String theFile) {
	((ProcessingBorder)getBorder()).setParams(theText, theId, theAlias, theFile);
	// The border gets all four values; only text and alias are kept on the figure itself before
	// setTip runs.
	text = theText;
	alias = theAlias;
	setTip();
}
public String toString() {
	return "Processing";
}
public void validate() {
	// Skips anchor layout when nothing has changed, so anchors move only after the figure has been
	// invalidated, for example by a resize.
	if (isValid()) return;
	layoutConnectionAnchors();
	super.validate();
}

protected FixedConnectionAnchor getInputConnectionAnchor(int offset) {
	return (FixedConnectionAnchor) connectionAnchors.get(Processing.TERMINALS_IN[offset]);
}
protected FixedConnectionAnchor getOutputConnectionAnchor(int offset) {
	return (FixedConnectionAnchor) connectionAnchors.get(Processing.TERMINALS_OUT[offset]);
}
protected void createConnectionAnchors() {
	// terminals
	FixedConnectionAnchor anchor;
	
	anchor = new FixedConnectionAnchor(this);
	anchor.topDown = false;
	setOutputConnectionAnchor(0, anchor);
	outputConnectionAnchors.addElement(anchor);
	
	anchor = new FixedConnectionAnchor(this);
	setInputConnectionAnchor(0, anchor);
	inputConnectionAnchors.addElement(anchor);

	anchor = new FixedConnectionAnchor(this);
	anchor.leftToRight = false;
	setOutputConnectionAnchor(1, anchor);
	outputConnectionAnchors.addElement(anchor);
	
	anchor = new FixedConnectionAnchor(this);
	setInputConnectionAnchor(1, anchor);
	inputConnectionAnchors.addElement(anchor);
}
protected void layoutConnectionAnchors() {
	// Example: for a 200x120 figure, output 0 sits 171 across, input 0 sits at 100, and both side
	// terminals sit 70 down.
	int offset = getSize().width - 29;
	getOutputConnectionAnchor(0).offsetH = offset;
	offset = getSize().width / 2;
	getInputConnectionAnchor(0).offsetH = offset;
	offset = getSize().height / 2 + 10;
	getOutputConnectionAnchor(1).offsetV = offset;
	getInputConnectionAnchor(1).offsetV = offset;
}
protected boolean useLocalCoordinates() {
	return true;
}
}
