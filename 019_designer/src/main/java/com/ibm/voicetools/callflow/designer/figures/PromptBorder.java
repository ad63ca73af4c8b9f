/*
 * Paints the header of a prompt node. The background image is chosen by how many children the edit
 * part passed to setParent has, then the alias or id is drawn, then the text is centred or
 * truncated beneath. Each paint records the audio area that PromptFigure exposes through
 * getAudioRect. Without setParent, no background image is drawn.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.PromptEditPart;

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

public class PromptBorder extends AbstractBorder
{
	private static Color innerColor = new Color(null,165,211,231);
	private static Color backgroundColor = new Color(null,255,255,165);
	private static Insets insets = null;
	private static Image SPKR_ICON = new Image (null, StatementBorder.class.getResourceAsStream("icons/spkr.gif"));
	private static Image aliasIcon0 = new Image (null, PromptBorder.class.getResourceAsStream("icons/prompt0.jpg"));
	private static Image aliasIcon1 = new Image (null, PromptBorder.class.getResourceAsStream("icons/prompt1.png"));
	private static Image aliasIcon2 = new Image (null, PromptBorder.class.getResourceAsStream("icons/prompt2.png"));
	private static Image aliasIcon3 = new Image (null, PromptBorder.class.getResourceAsStream("icons/prompt3.png"));
	private static Image aliasIcon4 = new Image (null, PromptBorder.class.getResourceAsStream("icons/prompt4.png"));

	private Color borderColor = ColorConstants.button;
	private PromptEditPart parent = null;
	private Rectangle audioRectangle = null;

	private String alias   = new String("");
	private String grammar = new String("");
	private String id      = new String("");
	private String text    = new String("");
public PromptBorder() {
}
	/**
	 * Null until the first paint.
	 */
	public Rectangle getAudioRect() {
		return audioRectangle;
	}
@Override
public Insets getInsets(IFigure figure) 
{
	// A 60-pixel top inset reserves the header area drawn by paint.
	insets = new Insets(12 + 48, 0, 0, 0);
	return insets;
}
public boolean isOpaque() 
{
	return false;
}
public void setParent(PromptEditPart parentPart) {
	parent = parentPart;
}
@Override
public void paint(IFigure figure, Graphics graphics, Insets insets)
{
	Rectangle r = figure.getBounds().getCropped(insets);
	int XTAB = 69,
		YTAB =  4 + 1 + 3; 
	int xtemp = r.x + XTAB;
	int ytemp = r.y + YTAB;
	Point topleft = r.getTopLeft();
	
	// the background image depends on how many children the prompt has
	if (parent != null) {
		// Read on every paint, so the image follows the current child count.
		int children = parent.getChildren().size();
		if (children == 0) {
			graphics.drawImage(aliasIcon0, topleft);
		} else if (children == 1) {
			graphics.drawImage(aliasIcon1, topleft);
		} else if (children > 1) {
			graphics.drawImage(aliasIcon2, topleft);
			// translate moves topleft itself and returns it, so topleft1 is the same point shifted
			// by (85,89).
			Point topleft1 = topleft.translate(85,89);
			// Draws one middle segment for each child beyond two, each 20 pixels lower, then the
			// end segment; with 4 children, segments go 89 and 109 below the top and the end goes
			// at 129.
			for (int i = 2; i < children; i++) {
				graphics.drawImage(aliasIcon3, topleft1);
				topleft1 = topleft1.translate(0,20);
			}
			graphics.drawImage(aliasIcon4, topleft1);
		}
	}
	
	if (alias.length() > 0) {
		graphics.drawText(alias, xtemp, ytemp);
	} else {
		graphics.drawText(id, xtemp, ytemp);
	}

	XTAB = 10;
	// Evaluates left to right as r.width - 46; with r.width 200 that gives 154.
	int availWidth = r.width - 48+12 - XTAB;
	String text = this.text;
	Dimension dim = FigureUtilities.getTextExtents(text, figure.getFont());
	if (dim.width < availWidth) {
		xtemp = r.x + availWidth/2 - dim.width/2 + XTAB;
	} else {
		// shorten the text until it fits, then mark it as truncated
		while (FigureUtilities.getTextExtents(text, figure.getFont()).width > availWidth &&
			   text.length() > 1){
		  // Keeps at least one character. Only a local copy is cut, so later paints start from
		  // the full text.
		  text = text.substring(0, text.length() - 1);
		}
		// Swaps the last three remaining characters for an ellipsis; text cut to three characters
		// or fewer stays as is.
		if (text.length() > 3) {
			text = text.substring(0, text.length() - 3);
			text = text+"..."; 
		}
		xtemp = r.x + XTAB;
	}
	// Fixed 32 pixels below the cropped top, whatever the font height.
	ytemp = r.y + 20 + 12;
	graphics.drawText(text, xtemp, ytemp);
	// A 21x21 area at (29,3) from the cropped corner, rebuilt on each paint.
	audioRectangle = new Rectangle(r.x + 29, r.y + 3, 21, 21);
}
void setBorderColor(Color color) 
{
	borderColor = color;
}
Color getBorderColor()
{
	return borderColor;
}

Color getInnerColor()
{
	return innerColor;
}
void setParams (String theText, String theId, String theAlias, String theGrammar) {
	text = theText;
	id = theId;
	alias = theAlias;
	grammar = theGrammar;
}
}
