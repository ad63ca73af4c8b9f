/*
 * Decision node figure whose drawing is done by a DecisionBorder, with a scroll pane over a
 * freeform layer serving as the contents pane for child figures. It owns two input and two output
 * fixed anchors, kept in the inherited connectionAnchors map under the names in
 * Decision.TERMINALS_IN and TERMINALS_OUT. The constructor builds the anchors, and validate
 * repositions them from the current size before each layout, so they follow resizes. setParams
 * forwards the strings to the border and also keeps text and alias here for the tooltip.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Decision;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.swt.graphics.Color;

public class DecisionFigure extends EditableFigure {

	private IFigure pane;

	public DecisionFigure() {
		// The border must be set first: every accessor below casts getBorder() to DecisionBorder.
		DecisionBorder border = new DecisionBorder();
		setBorder(border);

		pane = new FreeformLayer();
		pane.setLayoutManager(new FreeformLayout());
		
		// StackLayout makes the scroll pane fill the figure's client area inside the border
		// insets.
		setLayoutManager(new StackLayout());

		// Add a scroll pane holding the contents layer
		ScrollPane sp  = new ScrollPane();
		add(sp);

		sp.setViewport(new FreeformViewport());
		sp.setContents(pane);
				
		createConnectionAnchors();
		setOpaque(false);
	}

	public void setBorderColor(Color inputColor){
		((DecisionBorder)this.getBorder()).setBorderColor(inputColor);
		repaint();		
	}

	public Color getBorderColor(){
		return ((DecisionBorder)this.getBorder()).getBorderColor();		
	}

	public IFigure getContentsPane() {
		return pane;
	}
	
	public Color getInnerColor(){
		return ((DecisionBorder)this.getBorder()).getInnerColor();
	}

	public void setInputConnectionAnchor(
		int zeroBasedIndex,
		ConnectionAnchor cAnchor) {
			// The index selects a terminal name, so an index outside Decision.TERMINALS_IN throws
			// ArrayIndexOutOfBoundsException.
			connectionAnchors.put(Decision.TERMINALS_IN[zeroBasedIndex], cAnchor);
		
	}
	public void setOutputConnectionAnchor(
		int zeroBasedIndex,
		ConnectionAnchor cAnchor) {
		connectionAnchors.put(Decision.TERMINALS_OUT[zeroBasedIndex], cAnchor);
	}
	
	public void setParams(String displayStringInput, String idInput, String aliasInput){
		((DecisionBorder)this.getBorder()).setParams(displayStringInput, idInput, aliasInput);
		text = displayStringInput;
		alias = aliasInput;
		setTip();
	}
	
	public String toString(){
		return "Menu";
	}
	public void validate() {
		if (isValid())
			return;
		// Anchors are moved before super.validate so the layout it runs sees the new positions;
		// the early return skips both when already valid.
		layoutConnectionAnchors();
		super.validate();
	}
	
	protected FixedConnectionAnchor getInputConnectionAnchor(int index) {
		return (FixedConnectionAnchor)connectionAnchors.get(Decision.TERMINALS_IN[index]);
	}
	protected FixedConnectionAnchor getOutputConnectionAnchor(
		int zeroBasedIndex) {
		return (FixedConnectionAnchor)connectionAnchors.get(Decision.TERMINALS_OUT[zeroBasedIndex]);
	}
	/**
	 * Each anchor goes both into the name map and into the inherited input or output list; the
	 * getters below read only the map.
	 */
	protected void createConnectionAnchors() {
		FixedConnectionAnchor source;

		// Output anchor
		source = new FixedConnectionAnchor(this);
		// The two outputs differ from the inputs only in these flags and in the offsets set in
		// layoutConnectionAnchors.
		source.topDown = false;
		setOutputConnectionAnchor(0, source);
		outputConnectionAnchors.addElement(source);

		// Input anchor
		source = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(0, source);
		inputConnectionAnchors.addElement(source);

		// Output anchor
		source = new FixedConnectionAnchor(this);
		source.leftToRight = false;
		setOutputConnectionAnchor(1, source);
		outputConnectionAnchors.addElement(source);

		// Input anchor
		source = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(1, source);
		inputConnectionAnchors.addElement(source);

	}
	protected void layoutConnectionAnchors() {
		int xOffset;
		int yOffset;
		
		// For a 200-pixel-wide figure, output 0 sits 171 pixels in and input 0 at 100.
		xOffset = this.getSize().width - 29;

		getOutputConnectionAnchor(0).offsetH = xOffset;
		
		xOffset = this.getSize().width / 2;

		getInputConnectionAnchor(0).offsetH = xOffset;
		// Output 1 and input 1 share the same vertical offset of 41.
		yOffset = 41;
		getOutputConnectionAnchor(1).offsetV = yOffset;
		getInputConnectionAnchor(1).offsetV = yOffset;
	}	
	protected boolean useLocalCoordinates() {
		return true;
	}
}
