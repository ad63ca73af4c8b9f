/*
 * Disconnect node figure drawn by a DisconnectBorder, with a scroll pane over a freeform layer as
 * its contents pane. It has only input anchors: two are created and stored under
 * Disconnect.TERMINALS_IN names, and setOutputConnectionAnchor stores nothing. validate
 * repositions the anchors before layout. The second anchor's vertical offset depends on the alias
 * given to setParams, so it tracks the border's taller inset when an alias is present.
 * getAudioRect passes through the rectangle the border records while painting.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Disconnect;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

public class DisconnectFigure extends EditableFigure {
	private IFigure pane;

	public DisconnectFigure() {
		DisconnectBorder border = 
			new DisconnectBorder();
		// Set before anything else, since all border accessors cast getBorder() to
		// DisconnectBorder.
		setBorder(border);
		pane = new FreeformLayer();
		pane.setLayoutManager(new FreeformLayout());
		
		setLayoutManager(new StackLayout());

		// Add a scroll pane holding the contents layer
		ScrollPane sp  = new ScrollPane();
		add(sp);
		sp.setViewport(new FreeformViewport());
		sp.setContents(pane);
		createConnectionAnchors();
		setOpaque(false);
	}

	
	public Rectangle getAudioRect() {
		return ((DisconnectBorder)this.getBorder()).getAudioRect();		
	}


	public void setBorderColor(Color inputColor){
		((DisconnectBorder)this.getBorder()).setBorderColor(inputColor);
		repaint();		
	}

	public Color getBorderColor(){
		return ((DisconnectBorder)this.getBorder()).getBorderColor();		
	}



	
	public IFigure getContentsPane() {
		return pane;
	}
	
	/**
	 * Returns DisconnectBorder's inner colour.
	 */
	public Color getInnerColor(){
		return ((DisconnectBorder)getBorder()).getInnerColor();
	}
	
	public void setInputConnectionAnchor(
		int zeroBasedIndex,
		ConnectionAnchor cAnchor) {
		connectionAnchors.put(Disconnect.TERMINALS_IN[zeroBasedIndex], cAnchor);
	}
	
	/**
	 * The body is empty, so anchors passed here are discarded.
	 */
	public void setOutputConnectionAnchor(
		int zeroBasedIndex,
		ConnectionAnchor cAnchor) {}	

	public void setParams(String displayStringInput, String idInput, String aliasInput){
		((DisconnectBorder)this.getBorder()).setParams(displayStringInput, idInput, aliasInput);
		// Kept here as well as in the border so setTip and layoutConnectionAnchors can read them.
		text = displayStringInput;
		alias = aliasInput;
		setTip();
	}
	
	public String toString(){
		return "Disconnect";
	}

	public void validate() {
		if (isValid())
			return;
		// Runs before super.validate so anchor positions match the size the figure is being laid
		// out at.
		layoutConnectionAnchors();
		super.validate();
	}
	
	protected FixedConnectionAnchor getInputConnectionAnchor(int index) {
		return (FixedConnectionAnchor)connectionAnchors.get(Disconnect.TERMINALS_IN[index]);
	}

	protected FixedConnectionAnchor getOutputConnectionAnchor(
		int zeroBasedIndex) {
		return (FixedConnectionAnchor)connectionAnchors.get(Disconnect.TERMINALS_OUT[zeroBasedIndex]);
	}
	
	protected void createConnectionAnchors() {
		FixedConnectionAnchor source;

		// Input anchor
		source = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(0, source);
		inputConnectionAnchors.addElement(source);
	
		// Input anchor
		source = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(1, source);
		inputConnectionAnchors.addElement(source);

	}
	
	protected void layoutConnectionAnchors() {
		int xOffset, yOffset;

		// For a 120-pixel-wide figure, input 0 sits 60 pixels in.
		xOffset = this.getSize().width/2;
		getInputConnectionAnchor(0).offsetH = xOffset;

		// 48 is 33 plus 15, the same step as the border's top inset going from 50 to 65 when an
		// alias exists.
		if (alias.length() == 0) {
			yOffset = 33;
		} else {
			yOffset = 48;
		}
		getInputConnectionAnchor(1).offsetV = yOffset;
	}	
	protected boolean useLocalCoordinates() {
		return true;
	}
}
