/*
 * Paints a disconnect node as a border: one of two icons depending on whether an alias is set, the
 * alias (or else the id) right-aligned near the top, and the node's text along the bottom,
 * centered or cut to fit. Each paint also records a 21 by 21 rectangle 15 pixels right and 3 down
 * from the top left, which getAudioRect hands out for hit testing. That rectangle is null until
 * the first paint. The top inset grows from 50 to 65 when an alias is present.
 */
package com.ibm.voicetools.callflow.designer.figures;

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

public class DisconnectBorder extends AbstractBorder {
	private static Color innerColor = new Color(null,0xff,0x80,0x80);
	private static Insets insets = new Insets(50,0,0,0);
	private static Image SPKR_ICON = new Image(
		null,
		StatementBorder.class.getResourceAsStream("icons/spkr.gif"));
		
	private static Image idIcon = new Image(
		null,
		DisconnectBorder.class.getResourceAsStream("icons/disconnect.jpg"));

	private static Image aliasIcon = new Image(
		null,
		DisconnectBorder.class.getResourceAsStream("icons/disconnect2.jpg"));

	private Color borderColor = ColorConstants.button;
	/**
	 * Recomputed on every paint from the current bounds, so callers should read it after the
	 * figure has been painted.
	 */
	private Rectangle audioRectangle = null;
	
	private String alias = new String("");
	private String id = new String("");
	private String text = new String("");
	
	public DisconnectBorder() {
	}
	
	public Rectangle getAudioRect() {
		return audioRectangle;		
	}

	/**
	 * Each call replaces the static insets shared by all disconnect borders, choosing the size
	 * from this border's alias.
	 */
	public Insets getInsets(IFigure figure) {
		if (alias.length()>0) {
			insets = new Insets(65,0,0,0);
		}
		else {
			insets = new Insets(50,0,0,0);
		}
		return insets;
	}

	public boolean isOpaque() {
		return false;
	}

	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		Rectangle smallerRect = figure.getBounds().getCropped(insets);
		
		Rectangle clientArea = smallerRect;
		Point origin;
		int intTextWidth;
		String shownText = text;

		if (alias.length()>0) {
			if (aliasIcon != null) {
				graphics.drawImage(aliasIcon, smallerRect.getTopLeft());
			}
		} else {
			if (idIcon != null) {
				graphics.drawImage(idIcon, smallerRect.getTopLeft());
			}
		}
		
		// Only the id's height is used here; the width below is measured from whichever string is
		// drawn.
		Dimension textSize = FigureUtilities.getTextExtents(id, figure.getFont());
		// x is the right edge less 20 less the width of the shown alias or id. y is the text height
		// plus the top less 6.
		origin = new Point(clientArea.right()-20 -FigureUtilities.getTextExtents(alias.length()>0?alias:id, figure.getFont()).width, textSize.height + clientArea.y-6);
		// Example: with the right edge at 200, a shown string 40 wide, top 0 and a 15-pixel text
		// height, the string lands at (140, 9).
		graphics.drawText(alias.length()>0?alias:id,origin.x, origin.y); //Add alias with id

		origin = new Point(smallerRect.x+15,smallerRect.y+3);
		audioRectangle = new Rectangle(origin.x, origin.y,21,21);

		textSize = FigureUtilities.getTextExtents(text, figure.getFont());
		// Here the full client-area width is the limit, and the text sits 3 pixels above the
		// bottom edge.
		if (textSize.width < clientArea.width) {
			//Center the text
			origin = new Point(clientArea.x + clientArea.width/2 - textSize.width/2, clientArea.bottom()-textSize.height-3);
		} else {
			//Truncate the text to fit, possibly adding "..."
			origin = new Point(clientArea.x, clientArea.bottom()-textSize.height-3);
			intTextWidth = clientArea.width;
			// This shortens a local copy, so the stored text stays whole for later paints.
			while(FigureUtilities.getTextExtents(shownText, figure.getFont()).width>intTextWidth){
				shownText = shownText.substring(0,shownText.length()-1);
			}
			// Three characters give way to the ellipsis, so a cut string keeps its shortened
			// length; three or fewer characters stay bare.
			if (shownText.length()>3) {
				shownText = shownText.substring(0,(shownText.length()-3));
				shownText = shownText + "...";
			}
		}
		graphics.drawText(shownText, origin);
		
	}
	
	void setBorderColor(Color inputColor) {
		borderColor = inputColor;
	}

	Color getBorderColor() {
		return borderColor;
	}

	Color getInnerColor() {
		return innerColor;
	}
	
	/**
	 * The alias also drives the icon choice and the inset size, so changing it alters the layout
	 * on the next validate and paint.
	 */
	void setParams(String inText, String inID, String inAlias) {
		text = inText;
		id = inID;
		alias = inAlias;
	}
	
}
