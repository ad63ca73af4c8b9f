/*
 * Paints a decision node entirely as a border: an icon chosen by how many child edit parts the
 * parent has, the alias or else the id, the node's text centered or cut to fit, and one row per
 * child label. setParams supplies the strings and setParent supplies the edit part. paint reads
 * both on every call, so a change in the child list shows on the next repaint. The 64-pixel top
 * inset is one static value shared by every instance.
 */
package com.ibm.voicetools.callflow.designer.figures;

import com.ibm.voicetools.callflow.designer.edit.DecisionEditPart;
import com.ibm.voicetools.callflow.designer.model.LogicLabel;

import java.util.List;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class DecisionBorder extends AbstractBorder {
	private static Color innerColor = ColorConstants.lightGray;
	private static Color backgroundColor = ColorConstants.yellow;
	/**
	 * Static and never reassigned here, so every decision border reports the same 64-pixel top
	 * inset.
	 */
	private static Insets insets = new Insets(64,0,0,0);
	private Color borderColor = ColorConstants.button;

	private String alias = new String("");
	private String id = new String("");
	private String text = new String("");
	/**
	 * Stays null until setParent is called; while null, paint draws neither the icon nor the label
	 * rows.
	 */
	private DecisionEditPart parent = null;
	
	/**
	 * Loaded once per class from the package's icons folder; paint picks one of the four images by
	 * child count.
	 */
	private static Image aliasIcon0 = new Image(
		null,
		DecisionBorder.class.getResourceAsStream("icons/decision0b.jpg"));
	private static Image aliasIcon1 = new Image(
		null,
		DecisionBorder.class.getResourceAsStream("icons/decision1b.jpg"));
	private static Image aliasIcon2 = new Image(
		null,
		DecisionBorder.class.getResourceAsStream("icons/decision2b.jpg"));
	private static Image aliasIcon3 = new Image(
		null,
		DecisionBorder.class.getResourceAsStream("icons/decision3b.jpg"));

	public DecisionBorder() {
	}

	public Insets getInsets(IFigure figure) {
		return insets;
	}

	public boolean isOpaque() {
		return false;
	}

	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		Rectangle smallerRect = figure.getBounds().getCropped(insets);
		
		int borderIconxOffset = 69;
		int borderIconyOffset = 8;
		Point origin = new Point(
			smallerRect.x + borderIconxOffset,
			smallerRect.y + borderIconyOffset);

		// Icon pick: zero children draws the first image, one the second, two the third, and three
		// or more fall to the default.
		if (parent != null) {
			int xxx = parent.getChildren().size();
			switch(xxx) {
				case 0 : graphics.drawImage(aliasIcon0, smallerRect.getTopLeft());
				    break;
				case 1 : graphics.drawImage(aliasIcon1, smallerRect.getTopLeft());
				    break;
				case 2 : graphics.drawImage(aliasIcon2, smallerRect.getTopLeft());
				    break;
				default : graphics.drawImage(aliasIcon3, smallerRect.getTopLeft());
			}
		}
		// Drawn 30 pixels left of the origin, so 39 pixels in from the left edge and 8 down.
		graphics.drawText(alias.length()>0?alias:id,origin.x-30, origin.y); //Add alias with id

		int vOffset = 32;
		int marginWidth = 10;
		// Usable text width: for a 200-pixel-wide area this is 200 - 36 - 10 = 154.
		int intTextWidth = smallerRect.width - 36 - marginWidth;
		String text = this.text;
		Dimension textSize = FigureUtilities.getTextExtents(text, figure.getFont());
		Point textOrigin=null;
		// Centering example: with intTextWidth 154 and text 100 wide, x = left + 77 - 50 + 10 =
		// left + 37, and the text sits 32 pixels below the top.
		if (textSize.width < intTextWidth) {
			//Center the text
			origin = new Point(
				smallerRect.x + intTextWidth/2 - textSize.width/2 + marginWidth,
				smallerRect.y + vOffset);
				textOrigin = new Point(origin.x,origin.y);
		} else {
			//Truncate the text to fit, possibly adding "..."
			origin = new Point(
				smallerRect.x+marginWidth,
				smallerRect.y+vOffset);
			textOrigin = new Point(origin.x,origin.y);
			textSize = FigureUtilities.getTextExtents(text, figure.getFont());
			// This shortens a local copy, keeping at least one character. The stored text is
			// left whole, so later paints start from the full string.
			while(textSize.width>intTextWidth && text.length()>1) {
				text = text.substring(0,text.length()-1);
				textSize = FigureUtilities.getTextExtents(text, figure.getFont());
			}
			// Three characters are swapped for the ellipsis, so the string keeps its shortened
			// length; a result of three or fewer characters is drawn without one.
			if (text.length()>3) {
				text = text.substring(0,(text.length()-3));
				text = text + "...";
			}
		}
		graphics.drawText(text, textOrigin);

		if (parent != null) {
			List children = parent.getChildren();
			// Label rows start 66 pixels below the top and 97 in from the left, and step 20
			// apiece, so the third label sits 106 down.
			int labelTop=66;
			String bogus="1";
			Dimension tmpSize;
			for (int i=0; i < children.size(); i++) {
				EditPart ep = (EditPart)children.get(i);
				// Each child's model is cast to LogicLabel; a child with any other model type
				// throws ClassCastException here.
				String fullLabel = ((LogicLabel)ep.getModel()).getLabelContents();
				String labelText = fullLabel;
				tmpSize = FigureUtilities.getTextExtents(labelText, figure.getFont());
				// Each label is held to 60 pixels wide, dropping one character per pass and
				// remeasuring.
				while(tmpSize.width>60 && labelText.length()>1) { //Shorten until ok
					labelText = labelText.substring(0,labelText.length()-1); // Remove last char
					tmpSize = FigureUtilities.getTextExtents(labelText, figure.getFont()); // Recompute size
				}
				// The ellipsis is added only when characters were actually removed, unlike the
				// node text above.
				if (labelText.length() != fullLabel.length()) {
					if (labelText.length()>3) {
						labelText = labelText.substring(0,(labelText.length()-3)); // Remove last three chars
						labelText = labelText + "..."; // Tack on ellipsis
					}
				}
				graphics.drawText(
					labelText,
					new Point(smallerRect.x+97, smallerRect.y+labelTop));
				labelTop += 20;	
			}
		}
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
	 * paint reads these on its next call; nothing here triggers a repaint.
	 */
	void setParams(String inText, String inID, String inAlias) {
		text = inText;
		id = inID;
		alias = inAlias;
	}

	// Save off the parent so the label children can be drawn
	public void setParent(DecisionEditPart part) {
		this.parent = part;
	}
}
