/*
 * Shows a prompt node: a PromptBorder paints the header, and a scroll pane over a freeform layer
 * holds the child figures returned by getContentsPane. Two input and two output anchors are
 * created once, keyed by Prompt terminal names and kept in the anchor lists. They are repositioned
 * whenever setParams or validate runs. Accessors cast getBorder() to PromptBorder, so the border
 * set in the constructor must stay.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Prompt;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class PromptFigure
	extends EditableFigure
{
protected String grammar = new String(""); 
private IFigure pane;
public PromptFigure() {
	setBorder(new PromptBorder());
	pane = new FreeformLayer();
	pane.setLayoutManager(new FreeformLayout());
	setLayoutManager(new StackLayout());
	ScrollPane sp = new ScrollPane();
	add(sp);
	sp.setViewport(new FreeformViewport());
	sp.setContents(pane);
	// Anchors are created before any layout because layoutConnectionAnchors dereferences them
	// without checking.
	createConnectionAnchors();
	setOpaque(false);	
}
/**
 * @see com.ibm.voicetools.callflow.designer.figures.PromptBorder#getAudioRect()
 */
public Rectangle getAudioRect() {
	return ((PromptBorder)getBorder()).getAudioRect();
}
/**
 * @see com.ibm.voicetools.callflow.designer.figures.PromptBorder#setBorderColor(Color)
 */
public void setBorderColor(Color c) {
	((PromptBorder)getBorder()).setBorderColor(c);
	repaint();
}
public Color getBorderColor() {
	return ((PromptBorder)getBorder()).getBorderColor();
}
public IFigure getContentsPane() {
	return pane;
}
public Color getInnerColor() {
	return ((PromptBorder)getBorder()).getInnerColor();
}
public void setInputConnectionAnchor(int offset, ConnectionAnchor anchor) {
	// offset indexes Prompt.TERMINALS_IN; values outside that array throw
	// ArrayIndexOutOfBoundsException.
	connectionAnchors.put(Prompt.TERMINALS_IN[offset], anchor);
}
public void setOutputConnectionAnchor(int offset, ConnectionAnchor anchor) {
	connectionAnchors.put(Prompt.TERMINALS_OUT[offset], anchor);
}
public void setParams (String theText, String theId, String theAlias, String theGrammar) {
	((PromptBorder)getBorder()).setParams(theText, theId, theAlias, theGrammar);
	text = theText;
	alias = theAlias;
	grammar = theGrammar;
	// Repositions anchors right away, so they match the current width even before the next
	// validate.
	layoutConnectionAnchors();
	setTip();
}
@Override
public Dimension getPreferredSize(int wHint, int hHint) 
{
	Dimension d = super.getPreferredSize(wHint, hHint);
	// union grows d in place to at least 100 in each dimension; an 80x150 preference becomes
	// 100x150.
	d.union(new Dimension(100, 100));
	return d;
}
public String toString() {
	return "Prompt";
}
public void validate() {
	// Anchor layout runs only when the figure is invalid, right before its children are laid out.
	if (isValid()) return;
	layoutConnectionAnchors();
	super.validate();
}

protected FixedConnectionAnchor getInputConnectionAnchor(int offset) {
	return (FixedConnectionAnchor) connectionAnchors.get(Prompt.TERMINALS_IN[offset]);
}
protected FixedConnectionAnchor getOutputConnectionAnchor(int offset) {
	return (FixedConnectionAnchor) connectionAnchors.get(Prompt.TERMINALS_OUT[offset]);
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
	// Example: at width 200, output 0 is placed 171 across and input 0 at 100.
	int offset = getSize().width - 29;
	getOutputConnectionAnchor(0).offsetH = offset;
	offset = getSize().width / 2;
	getInputConnectionAnchor(0).offsetH = offset;
	// The side terminals sit at a fixed 41 pixels, unlike ProcessingFigure, whose side terminals
	// follow the height.
	offset = 41;
	getOutputConnectionAnchor(1).offsetV = offset;
	getInputConnectionAnchor(1).offsetV = offset;
}
protected boolean useLocalCoordinates() {
	return true;
}
}
