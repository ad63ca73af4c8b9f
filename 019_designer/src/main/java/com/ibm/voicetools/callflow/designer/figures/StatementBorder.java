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
 * Draw border for a Statement figure.
 */
public class StatementBorder extends AbstractBorder
{

	/**
	 * Static, so shared by every StatementBorder; setInnerColor changes it for all of them at
	 * once.
	 */
	private static Color innerColor = new Color(null, 222, 219, 255);
	private static Insets insets = new Insets(0, 0, 0, 0);
	private static final Image SPKR_ICON =
		new Image(
				null,
				StatementBorder.class.getResourceAsStream("icons/spkr.gif"));
	private static final Image idIcon =
		new Image(
				null,
				StatementBorder.class.getResourceAsStream("icons/statement.jpg"));
	private static final Image aliasIcon =
		new Image(
				null,
				StatementBorder.class.getResourceAsStream("icons/statement2.jpg"));

	private Color borderColor = ColorConstants.button;
	private Rectangle audioRectangle = null;
	private String alias = new String("");
	private String id = new String("");
	private String text = new String(""); 

	/**
	 * Null until the border has been painted once, since only paint computes it.
	 */
	public Rectangle getAudioRect() {
		return this.audioRectangle;
	}

	/**
	 * Sets the color of this <code>StatementBorder</code>
	 * @param c <code>Color</code> of the border
	 */
	public void setBorderColor(Color c) {
		this.borderColor = c;
	}

	/**
	 * Sets the inner color of this <code>StatementBorder</code>
	 * @param c inner <code>Color</code>
	 */
	public void setInnerColor(Color c) {
		this.innerColor = c;
	}

	/**
	 * @see org.eclipse.draw2d.Border#getInsets(IFigure)
	 */
	public Insets getInsets(IFigure figure) {
		// Zero insets, so the figure's contents use the full bounds and paint draws over the same
		// area.
		insets = new Insets(0, 0, 0, 0);
		return insets;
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

		// Header text starts to the right of the icon drawn at the top left corner.
		int topLeftMarginX = 69, topLeftMarginY = 8;
		int xTopLeft = rect.x + topLeftMarginX, 
		    yTopLeft = rect.y + topLeftMarginY;

		// A non-empty alias takes precedence over the id and uses its own icon; alias must not be
		// null, as its length is read here.
		if (alias.length() > 0) {
			if (StatementBorder.aliasIcon != null)
				graphics.drawImage(StatementBorder.aliasIcon, rect.getTopLeft());
			graphics.drawText(alias, xTopLeft, yTopLeft);
		} else {
			if (StatementBorder.idIcon != null)
				graphics.drawImage(StatementBorder.idIcon, rect.getTopLeft());
			graphics.drawText(id, xTopLeft, yTopLeft);
		}

		int rightMarginX = 10;
		// For a width of 100 this leaves 100 - 12 - 10 = 78 pixels for the text.
		int maxTextWidth = (rect.width - 2 - 10) - rightMarginX;

		// Centre the text if it fits, otherwise shorten it from the end
		Dimension dim = FigureUtilities.getTextExtents(text, figure.getFont());
		// yText lifts the text 3 pixels above the centre: for y 0 and height 100 it is drawn at
		// 100 - 50 - 3 = 47.
		int xText, yText = 3;  
		if (dim.width < maxTextWidth) {
			// Centres within the 78-pixel area, shifted right by the margin: text 40 wide in a
			// rect at x 0 starts at 39 - 20 + 10 = 29.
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
		// Recomputed on every paint, so it follows moves and resizes of the figure.
		this.audioRectangle = new Rectangle(
									  rect.x + leftMarginX,
									  rect.y + topMarginY,
									  21, 21 
								);
	} // paint

	/**
	 * Gets the border color attribute of this StatementBorder.
	 * @return Color of the figure's border
	 */
	Color getBorderColor() {
		return this.borderColor;
	}

	/**
	 * Gets the inner color attribute of this StatementBorder.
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
