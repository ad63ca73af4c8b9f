package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.RGBConstants;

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
 * Border for the GotoFigures.
 */
public class GotoBorder extends AbstractBorder {
	private static Color innerColor;
	static {
		innerColor = RGBConstants.gotoBlue;
	}

	/**
	 * Top, left, bottom and right insets; one shared instance is returned to every figure using
	 * this border.
	 */
	private static Insets insets = new Insets(14, 10, 14, 10);

	private Color borderColor = ColorConstants.button;

	private static Image icon1, icon2, icon3;
	
	static {
		// Loaded once when the class loads and shared by all goto borders.
		icon1 = new Image(null, GotoBorder.class.getResourceAsStream("icons/goto1.jpg"));
		icon2 = new Image(null, GotoBorder.class.getResourceAsStream("icons/goto2.jpg"));
		icon3 = new Image(null, GotoBorder.class.getResourceAsStream("icons/goto3.jpg"));
	}
	
	private String text = new String("");

	/**
	 * Returns the insets.
	 * 
	 * @return Insets
	 */
	public Insets getInsets(IFigure figure) {
		return insets;
	}

	/**
	 * The border is opaque.
	 */
	public boolean isOpaque() {
		return true;
	}

	/**
	 * Paints the goto icons and the label.
	 * 
	 * @see org.eclipse.draw2d.Border#paint(IFigure, Graphics, Insets)
	 */
	public void paint(IFigure figure, Graphics g, Insets insets) {
		// Get the figure bounds
		Rectangle r = figure.getBounds().getCropped(insets);
		// Set the pen and fill colours
		g.setLineWidth(1); // 1 Pixel
		g.setForegroundColor(borderColor); // Colour for the border
		g.setBackgroundColor(innerColor); // Block colour

		int x = 0;
		int y = 0;
		int endCapWidth = 10; // Pixel
		int endCapHeight = 39; // Pixel
		// Middle strip width, e.g. 100 wide bounds give 100 - 10 - 25 = 65 pixels.
		int width = r.width - endCapWidth - 25; // Pixel

		// Top left corner of the drawing area
		Point topLeftR = new Point(r.getTopLeft());
		int dx = topLeftR.x;
		int dy = topLeftR.y;

		g.drawImage(icon1,topLeftR);
		dx += endCapWidth;
		// stretch the middle icon over the width between the end caps
		g.drawImage(icon2, 0, 0, endCapWidth, endCapHeight, dx, dy, width, endCapHeight);
		dx += width;
		// The right end cap starts where the strip ends, e.g. left + 10 + 65 = left + 75.
		topLeftR.x = dx;
		g.drawImage(icon3,topLeftR);
		
		// Draw the text, shortened with "..." if it does not fit
		String text = this.text;
		Dimension textSize = FigureUtilities.getTextExtents(text, figure.getFont());
		int textX;
		// Chops one character at a time until the text fits the strip.
		if (textSize.width >= width) {
			textX = r.x + endCapWidth;
			while (text.length() > 0 && FigureUtilities.getTextExtents(text, figure.getFont()).width > width) {
				text = text.substring(0, text.length() - 1);
			}
			// Three more characters are dropped to make room for "...". Text of three characters
			// or fewer is shown without it.
			if (text.length() > 3) {
				text = text.substring(0, text.length() - 3);
				text = text + "...";
			}
		}
		else
			textX = r.x + (width / 2) - (textSize.width / 2) + endCapWidth;
		// Vertical middle of the bounds, lifted 4 pixels.
		g.drawText(text, textX, r.bottom() - (r.height) / 2 - (textSize.height) / 2 - 4);
	}

	/**
	 * Sets the borderColor.
	 * 
	 * @param borderColor
	 *            The borderColor to set
	 */
	void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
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
	 * Returns the innerColor.
	 * 
	 * @return Color
	 */
	Color getInnerColor() {
		return innerColor;
	}

	/**
	 * sets the label for this goto figure
	 */
	void setLabel(String label) {
		text=label;
	}
}
