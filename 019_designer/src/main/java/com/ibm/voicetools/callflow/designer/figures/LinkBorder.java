package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.LinkEditPart;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * A LinkBorder, used in link figures.
 */
public class LinkBorder extends AbstractBorder {
	private static Color innerColor;
	static {
		innerColor = ColorConstants.orange;
	}
	private static Color backgroundColor;
	static {
		backgroundColor = ColorConstants.yellow;
	}
	private static Insets insets = new Insets(33, 0, 0, 0);
	private Color borderColor=ColorConstants.button;

	private String text = new String("");

	private LinkEditPart parent = null;
	
	private static Image link1, link3, link4, link5;
	
	static {
		link1 = new Image(null, LinkBorder.class.getResourceAsStream("icons/global1.png"));
		link3 = new Image(null, LinkBorder.class.getResourceAsStream("icons/global3.png"));
		link4 = new Image(null, LinkBorder.class.getResourceAsStream("icons/global4.png"));
		link5 = new Image(null, LinkBorder.class.getResourceAsStream("icons/global5.png"));
	}

	/**
	 * Returns the insets.
	 * 
	 * @return Insets
	 */
	public Insets getInsets(IFigure figure) {
		// Resets the shared insets to a 33 pixel top band on every call.
		insets = new Insets(33, 0, 0, 0);
		return insets;
	}

	/**
	 * The border is not opaque.
	 */
	public boolean isOpaque() {
		return false;
	}

	/**
	 * sets the parent of this link BORDER
	 */
	public void setParent(LinkEditPart linkEP) {
		parent = linkEP;
	}
	

	/**
	 * Paints the link icons and the link name.
	 * 
	 * @see org.eclipse.draw2d.Border#paint(IFigure, Graphics, Insets)
	 */
	public void paint(IFigure figure, Graphics g, Insets insets) {
		// Get the figure bounds
		Rectangle r = figure.getBounds().getCropped(insets);

		// draw the icon representing the link figure
		Point ptl = r.getTopLeft();
		int ypos = 0;

		
		if (parent!=null)
		{
			// Two children per entry, rounded down, e.g. 7 children give 3 entries.
			ypos = parent.getChildren().size();
			if (ypos > 0) {
				ypos /= 2;
			}
			
			// With no parent, no icon is drawn. With 0 or 1 entries, one icon is drawn.
			if (ypos == 1 || ypos == 0)
			{
				// a single entry, so draw the single link icon
				g.drawImage(link1, ptl);
			}
			else if (ypos > 1)
			{

				// The top icon is 84 pixels tall, and each middle icon is 33. For 3 entries the
				// middle icon is at +84 and the bottom icon at +117.
				int diff = 84;
				// several entries: top icon, one middle icon per further entry, bottom icon
				g.drawImage(link3, ptl);
				Point anchorPt = ptl.translate(0,diff);	
				// Draws one middle icon for each entry beyond the second, so 2 entries give top
				// and bottom only.
				for (int i = 2; i < ypos; i++)
				{
					g.drawImage(link4,anchorPt);
					anchorPt = anchorPt.translate(0,33);	
				}
				
				g.drawImage(link5,anchorPt);
			}
		}


		// draw the link name, shortened with "..." if it does not fit
		Dimension s = FigureUtilities.getTextExtents(text, figure.getFont());
		// Leaves 20 pixels of padding around the name.
		s.width+=20;
		int textX;
		String shown = text;
		if (s.width < r.width)
			textX = r.x+10;
		else {
			// Stops at the empty string, so a very narrow figure gets no text instead of an
			// exception.
			while ((FigureUtilities.getTextExtents(shown, figure.getFont()).width+20) > r.width && shown.length()>0) {
					shown = shown.substring(0, shown.length() - 1);
			}
			if (shown.length() > 3) {
				shown = shown.substring(0, shown.length() - 3);
				shown = shown + "...";
			}
			// Shortened text starts at the left edge instead of 10 pixels in.
			textX = r.x;	
		}
		g.drawText(shown, textX, r.getTop().y + 11);
	}

	

	/**
	 * Sets the borderColor.
	 * 
	 * @param bordColor
	 *            The borderColor to set
	 */
	void setBorderColor(Color bordColor) {
		borderColor = bordColor;
	}

	/**
	 * Returns the borderColor.
	 * 
	 * @return Color
	 */
	Color getBorderColor() {
		return borderColor;
	}

	/**
	 * sets the label for this link figure
	 */
	void setParams(String label) {
		text = label;
	}
	
}
