/*
 * A label figure that, through its no-argument constructor, gets one output connection anchor
 * stored under the label's terminal key. On each validation, that anchor's offsets are
 * recalculated from the current size before the normal layout runs. Figures made with the icon
 * constructor only show an image and have no anchors.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.LogicLabel;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.swt.graphics.Image;

public class LabelNodeFigure extends NodeLabelFigure {
	
	public LabelNodeFigure() {
		super();
		createConnectionAnchors();		
		setLayoutManager(new StackLayout());
	}	

	public LabelNodeFigure(Image icon) {
		super();
		setIcon(icon);
	}	

	public void addLabelChild(Image icon) {
		if(icon==null) {
			return;
		}
		LabelNodeFigure labelFigure = new LabelNodeFigure(icon);		
		add(labelFigure);
	}


	/**
	 * The location argument is ignored: every call stores under the same terminal key and replaces
	 * any earlier anchor.
	 */
	public void setOutputConnectionAnchor(int location, ConnectionAnchor conn){
		connectionAnchors.put(LogicLabel.TERMINAL_OUT, conn);
	}


	public void validate() {
		if (isValid())
			return;
		layoutConnectionAnchors();
		super.validate();
	}
	
	// label specific accessors
	protected FixedConnectionAnchor getOutputConnectionAnchor() {
		return (FixedConnectionAnchor) connectionAnchors.get(LogicLabel.TERMINAL_OUT);
	}

	protected void createConnectionAnchors() {
		// the connection end point
		FixedConnectionAnchor conn = new FixedConnectionAnchor(this);
		conn.topDown = false;
		setOutputConnectionAnchor(0, conn);
		outputConnectionAnchors.addElement(conn);		
	}

	protected void layoutConnectionAnchors() {
		// Icon-only children have no anchor, so layout stops here.
		if (getOutputConnectionAnchor() == null)
			return;
		int width = getBounds().width - getInsets().right * 2;

		// For example, a 60x20 figure gets a horizontal offset of 60 and a vertical offset of 10.
		int h = getSize().width ;
		getOutputConnectionAnchor().offsetH = h;

		h = (getSize().height/2);
		getOutputConnectionAnchor().offsetV = h;
	}
	

	protected boolean useLocalCoordinates() {
		return true;
	}
}
