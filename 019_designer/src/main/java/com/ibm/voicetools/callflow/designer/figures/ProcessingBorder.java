/*
 * Paints the header of a processing node: a background image with the alias, or with the id when
 * the alias is empty, then the text centred or truncated below it. Each paint also records the
 * 21x21 area that ProcessingFigure exposes through getAudioRect. All strings start empty and are
 * replaced by setParams.
 */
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

public class ProcessingBorder extends AbstractBorder
{
	
	private static Color innerColor = ColorConstants.lightGray;
	private static Insets insets = new Insets(12 + 51, 0, 0, 0);
	public static Image PROC_ICON = new Image (null, StatementBorder.class.getResourceAsStream("icons/proc.gif"));
	private static Image idIcon = new Image (null, ProcessingBorder.class.getResourceAsStream("icons/processing.jpg"));
	private static Image aliasIcon = new Image (null, ProcessingBorder.class.getResourceAsStream("icons/processing2.jpg"));

	private Color borderColor = ColorConstants.button;
	private Rectangle audioRectangle = null;

	private String alias = new String("");
	private String file  = new String("");
	private String id    = new String("");
	private String text  = new String("");
public ProcessingBorder() {
}
	/**
	 * Null until the first paint, then rebuilt on every paint so it follows the figure's bounds.
	 */
	public Rectangle getAudioRect() {
		return audioRectangle;
	}
@Override
public Insets getInsets(IFigure figure) 
{
	// A 63-pixel top inset reserves the header area that paint draws into.
	insets = new Insets(12 + 51, 0, 0, 0);
	return insets;
}
public boolean isOpaque() 
{
	return false;
}
@Override
public void paint(IFigure figure, Graphics graphics, Insets insets)
{
	Rectangle r = figure.getBounds().getCropped(insets);
	int XTAB = 69,
		YTAB =  4 + 1 + 3; 
	int xtemp = r.x + XTAB;
	int ytemp = r.y + YTAB;
	
	if (alias.length() > 0) {
		if (aliasIcon != null) {
			graphics.drawImage(aliasIcon, r.getTopLeft());
		}
		graphics.drawText(alias, xtemp, ytemp);
	} else {
		if (idIcon != null) {
			// Copies a fixed 176x63 region of the image, at its natural size, to the top-left
			// corner.
			graphics.drawImage(idIcon, 0, 0, 176, 63, r.x, r.y, 176, 63);
		}
		
		graphics.drawText(id, xtemp, ytemp);
	}

	XTAB = 10;
	// Example: with r.width 200, availWidth is 150, and a 60-pixel-wide text is centred at r.x +
	// 75 - 30 + 10 = r.x + 55.
	int availWidth = r.width - 40 - XTAB;
	String text = this.text;
	Dimension dim = FigureUtilities.getTextExtents(text, figure.getFont());
	if (dim.width < availWidth) {
		xtemp = r.x + availWidth/2 - dim.width/2 + XTAB;
	} else {
		// shorten the text until it fits, then mark it as truncated
		while (FigureUtilities.getTextExtents(text, figure.getFont()).width > availWidth &&
			   text.length() > 1){
		  // At least one character is always kept. Only a local copy is shortened, so later paints
		  // start from the full text.
		  text = text.substring(0, text.length() - 1);
		}
		// Replaces the last three remaining characters with an ellipsis; text cut to three
		// characters or fewer is drawn without one.
		if (text.length() > 3) {
			text = text.substring(0, text.length() - 3);
			text = text+"..."; 
		}
		xtemp = r.x + XTAB;
	}
		// Uses the height of the full, uncut text.
		ytemp = r.y + (3 * dim.height) - 5;
	graphics.drawText(text, xtemp, ytemp);
	audioRectangle = new Rectangle(r.x + 40, r.y + 4, 21, 21);
}
void setBorderColor(Color color) 
{
	borderColor = color;
}
Color getBorderColor()
{
	return borderColor;
}

void setParams (String theText, String theId, String theAlias, String theFile) {
	text = theText;
	id = theId;
	alias = theAlias;
	file = theFile;
}
}
