package com.ibm.voicetools.callflow.designer.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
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
 * A LinkFigure is a container whose border shows the link icons and name;
 * children are added to its contents pane.
 */
public class LinkFigure extends Figure {
	private IFigure pane;

	/**
	 * LinkFigure constructor
	 */
	public LinkFigure() {
		super();

		// The border draws the link icons and name.
		setBorder(new LinkBorder());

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
		// The scroll pane fills the figure under StackLayout, and children go into the freeform
		// pane it shows.
		add(scrollpane);

		FreeformViewport port = new FreeformViewport();
		scrollpane.setViewport(port);
		scrollpane.setContents(pane);

		setOpaque(false);
	}

	/**
	 * Sets the borderColor.
	 * 
	 * @param borderColor
	 *            The borderColor to set
	 */
	public void setBorderColor(Color borderColor) {
		((LinkBorder) getBorder()).setBorderColor(borderColor);
		repaint();
	}

	/**
	 * Returns the borderColor.
	 * 
	 * @return Color
	 */
	public Color getBorderColor() {
		return ((LinkBorder) getBorder()).getBorderColor();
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
		 // Same colour as the link border's inner colour.
		 return ColorConstants.orange;
	}

	/**
	 * sets the parameters for this figure
	 * @param txt String 
	 */

	public void setParams(String txt){
			((LinkBorder) getBorder()).setParams(txt);
	}
	
		/**
	 * returns the text bounds
	 */
	public Rectangle getTextBounds() {
		Rectangle bnds = getBounds();
		// Text area starts 15 right of the figure and is 30 narrower, 15 high. For (0, 0) and 100
		// wide it is (15, 0, 70, 15).
		Point ptl = new Point(15,0);
		Dimension d = new Dimension(bnds.width-30,15);
		Rectangle trg = new Rectangle(bnds.getLocation().translate(ptl),d);
		return trg;
	}

	/**
	 * generate a reasonable string representation of this class
	 */
	public String toString() {
		return "Menu";
	}

	/**
	 * @see org.eclipse.draw2d.Figure#validate()
	 */
	public void validate() {
		// Link figures have no anchors to lay out, so only the default validation runs.
		if (isValid())
			return;
		super.validate();
	}
	

	/**
	 * Children are positioned relative to this figure, not the whole diagram.
	 */
	protected boolean useLocalCoordinates() {
		return true;
	}
	}
