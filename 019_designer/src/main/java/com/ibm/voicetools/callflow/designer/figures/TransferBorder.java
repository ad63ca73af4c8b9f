package com.ibm.voicetools.callflow.designer.figures;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Draw border for a Transfer figure. Laid out like StatementBorder, with its
 * own inner color and icons.
 */
public class TransferBorder extends AbstractBorder
{

	/**
	 * Static, so shared by every TransferBorder.
	 */
	private static Color innerColor = new Color(null, 255, 174, 156);
	private static Insets insets = new Insets(0, 0, 0, 0);
	private static final Image SPKR_ICON =
		new Image(
				null,
				StatementBorder.class.getResourceAsStream("icons/spkr.gif"));
	private static final Image idIcon =
		new Image(
				null,
				TransferBorder.class.getResourceAsStream("icons/transfer.jpg"));
	private static final Image aliasIcon =
		new Image(
				null,
				TransferBorder.class.getResourceAsStream("icons/transfer2.jpg"));

	private Color borderColor = ColorConstants.button;
	private Rectangle audioRectangle = null;
	private String alias = new String("");
	private String id = new String("");
	private String text = new String(""); 

	/**
	 * Returns the location of an audio icon
	 * @return <code>Rectangle</code> for the audio icon
	 */
	public Rectangle getAudioRect() {
		// Null until the border has been painted once.
		return this.audioRectangle;
	}

	/**
	 * @see org.eclipse.draw2d.Border#getInsets(IFigure)
	 */
	public Insets getInsets(IFigure figure) {
		// One shared zero Insets instance for every TransferBorder.
		return this.insets;
	}

	public boolean isOpaque() {
		return false;
	}

	/**
	 * @see org.eclipse.draw2d.Border#paint(IFigure, Graphics, Insets)
	 */
	public void paint(IFigure figure, Graphics graphics, Insets in) {

		Rectangle rect = figure.getBounds().getCropped(in);

		String text = this.text;

		int topLeftMarginX = 69, topLeftMarginY = 8;
		int xTopLeft = rect.x + topLeftMarginX, 
		    yTopLeft = rect.y + topLeftMarginY;

		// A non-empty alias takes precedence over the id and uses its own icon; alias must not be
		// null.
		if (alias.length() > 0) {
			if (this.aliasIcon != null)
				graphics.drawImage(this.aliasIcon, rect.getTopLeft());
			graphics.drawText(alias, xTopLeft, yTopLeft);
		} else {
			if (this.idIcon != null)
				graphics.drawImage(this.idIcon, rect.getTopLeft());
			graphics.drawText(id, xTopLeft, yTopLeft);
		}

		int rightMarginX = 10;
		// The margin here is 40 rather than 12: a width of 100 leaves 100 - 40 - 10 = 50 pixels.
		int maxTextWidth = (rect.width - 40) - rightMarginX;

		// Centre the text if it fits, otherwise shorten it from the end
		Dimension dim = FigureUtilities.getTextExtents(text, figure.getFont());
		// For y 0 and height 100 the text is drawn at 100 - 50 - 3 = 47.
		int xText, yText = 3;  
		if (dim.width < maxTextWidth) {
			// Text 40 wide in a rect at x 0 starts at 25 - 20 + 10 = 15.
			xText = rect.x  + maxTextWidth/2 - dim.width / 2 + rightMarginX;
		} else {	   
			// Stops at one character, so the loop never empties the text.
			while (FigureUtilities.getTextExtents(text, figure.getFont()).width > maxTextWidth
					  && text.length() > 1) {
					  	text = text.substring(0, text.length() - 1);
					  }
			
			// If necessary, just cut 3 more and add "..."
			final String CUT = "...";
			// Text of three characters or fewer gets no ellipsis.
			if (text.length() > CUT.length()) {
				text = text.substring(0, text.length() - CUT.length());
				text += (CUT);
			}
			xText = rect.x + rightMarginX; 
		}

		// text is drawn just above the vertical centre
		graphics.drawText(text, xText, 
		                        rect.bottom() - rect.height / 2 - yText);

		// 21x21 area of the audio icon near the top left corner
		int leftMarginX = 29, topMarginY = 3;
		// Recomputed on every paint, so it follows moves and resizes.
		this.audioRectangle = new Rectangle(
									  rect.x + leftMarginX,
									  rect.y + topMarginY,
									  21, 21 
								);
	} // paint

	/**
	 * Sets the color of this <code>TransferBorder</code>
	 * @param c <code>Color</code> of the border
	 */
	void setBorderColor(Color c) {
		this.borderColor = c;
	}

	/**
	 * Gets the border color attribute of this TransferBorder.
	 * @return Color of the figure's border
	 */
	Color getBorderColor() {
		return this.borderColor;
	}

	/**
	 * Gets the inner color attribute of this TransferBorder.
	 */
	Color getInnerColor() {
		return this.innerColor;
	}

	/**
	 * Takes effect on the next paint; alias must not be null.
	 */
	void setParams(String text, String id, String alias) {
		this.text = text;
		this.id = id;
		this.alias = alias;
	}

}
