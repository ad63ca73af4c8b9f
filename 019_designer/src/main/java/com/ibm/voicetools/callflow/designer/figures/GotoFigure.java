package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.model.Goto;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * This is the goto representation.
 */
public class GotoFigure extends EditableFigure {
	private IFigure pane;

	/**
	 * GotoFigure constructor
	 */
	public GotoFigure() {
		super();

		// The border draws the goto icons and label, so it must be set before the figure is
		// painted.
		setBorder(new GotoBorder());

		// create the pane and contents, the pane is necessary because the
		// border provides
		// the title and will paint OVER any children added in the figure
		pane = new FreeformLayer();

		// add contents
		pane.setLayoutManager(new FreeformLayout());

		// add figures
		this.setLayoutManager(new StackLayout());
		// create a scrollpane (viewport) for the working contents
		ScrollPane scrollpane = new ScrollPane();
		add(scrollpane);

		FreeformViewport port = new FreeformViewport();
		scrollpane.setViewport(port);
		scrollpane.setContents(pane);

		// Anchors are only created here. Their offsets are set in layoutConnectionAnchors during
		// validation.
		createConnectionAnchors();
		setOpaque(false);
	}

	/**
	 * Sets the borderColor.
	 * 
	 * @param borderColor
	 *            The borderColor to set
	 */
	public void setBorderColor(Color borderColor) {
		((GotoBorder) getBorder()).setBorderColor(borderColor);
		repaint();
	}

	/**
	 * Returns the borderColor.
	 * 
	 * @return Color
	 */
	public Color getBorderColor() {
		return ((GotoBorder) getBorder()).getBorderColor();
	}
	 
	/**
	 * Returns the contents pane.
	 */
	public IFigure getContentsPane() {
		 return pane;
	}
		
	/**
	 * Returns the innerColor.
	 * 
	 * @return Color
	 */
	public Color getInnerColor() {
		 return ((GotoBorder) getBorder()).getInnerColor();
	}

	public void setInputConnectionAnchor(int location, ConnectionAnchor conn) {
		connectionAnchors.put(Goto.TERMINALS_IN[location], conn);
	}
	
	// figure out the go-to text: the part in parentheses, if any
	public void setParams(String txt){
		 // Only the text between the first '(' and the next ')' is shown, e.g. "goto(main)" gives
		 // "main". Without a later ')', the whole text is shown.
		 int open = txt.indexOf('(');
		 int close = txt.indexOf(')', open+1);
		 if(open>-1 && close>-1){
		 	text = txt.substring(open+1, close);
		 }else{
		 text = txt;
		 }
		((GotoBorder) getBorder()).setLabel(text);
		setTip();
}

	/**
	 * Preferred size, at least 100 x 100.
	 * 
	 * @see org.eclipse.draw2d.Figure#getPreferredSize(int, int)
	 */
	public Dimension getPreferredSize(int hint, int hint2) {
		Dimension size = super.getPreferredSize(hint, hint2);
		// Keeps the larger value on each side, e.g. 80 x 120 becomes 100 x 120.
		size.union(new Dimension(100, 100));
		return size;
	}
	
	/** 
	 * returns the text bounds
	 */
	public Rectangle getTextBounds() {
		Rectangle bnds = getBounds();
		// Text area starts 10 right and 7 down from the figure. For a figure at (50, 50), 100
		// wide, it is (60, 57, 85, 15).
		Point ptl = new Point(10,7);
		Dimension d = new Dimension(bnds.width-15,15);
		Rectangle trg = new Rectangle(bnds.getLocation().translate(ptl),d);
		return trg;
	}


	/**
	 * generate a reasonable string representation of this class
	 */
	public String toString() {
		return "Goto";
	}

	/**
	 * @see org.eclipse.draw2d.Figure#validate()
	 */
	public void validate() {
		if (isValid())
			return;
		// Anchor offsets depend on the current size, so they are refreshed before each real
		// validation.
		layoutConnectionAnchors();
		super.validate();
	}
	
	// goto specific accessors
	protected FixedConnectionAnchor getInputConnectionAnchor(int i) {
		return (FixedConnectionAnchor) connectionAnchors.get(Goto.TERMINALS_IN[i]);
	}

	/**
	 * A goto has no output terminal, so callers get null.
	 */
	protected FixedConnectionAnchor getOutputConnectionAnchor(int i) {
		return null;
	}

	protected void createConnectionAnchors() {
		// Each anchor goes into the map under its terminal name and into the input list that
		// getTargetConnectionAnchorAt searches.
		FixedConnectionAnchor conn = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(0, conn);
		inputConnectionAnchors.addElement(conn);

		FixedConnectionAnchor conn1 = new FixedConnectionAnchor(this);
		setInputConnectionAnchor(1, conn1);
		inputConnectionAnchors.addElement(conn1);
	}

	protected void layoutConnectionAnchors() {
		int width = getBounds().width - getInsets().right * 2;
		int h = getSize().width/2;
		// Anchor 0 sits at half the width. Anchor 1 sits at half the height less 2.
		getInputConnectionAnchor(0).offsetH =  h;
		
		h = (getSize().height/2)-2;	
		getInputConnectionAnchor(1).offsetV = h;
	}

	protected boolean useLocalCoordinates() {
		return true;
	}
}
