package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * Draws the root rule as five images: a fixed left side, a stretched slice, a fixed middle, a
 * second stretched slice and a fixed right end, with the rule name written over them. Its widths
 * differ from the public and private rule figures, with an 18-pixel left side and a 24-pixel
 * middle. Its text is nudged horizontally rather than vertically.
 */
public class RootRuleFigure extends GrammarExpansionFigure {

	public static final int SLICE_WIDTH = 1;
	public static final int LEFT_SIDE_WIDTH = 18;
	public static final int MIDDLE_WIDTH = 24;
	public static final int RIGHT_END_WIDTH = 31;

	private static Image leftSide =
		loadImage("icons/RootRuleLeft.gif");

	private static Image leftSlice =
		loadImage("icons/RootRuleLeftSlice.gif");

	private static Image middle =
		loadImage("icons/RootRuleMiddle.gif");

	private static Image rightSlice =
		loadImage("icons/RootRuleRightSlice.gif");

	private static Image rightEnd =
		loadImage("icons/RootRuleRight.gif");

	public RootRuleFigure() {
		super();
	}

	protected void paintFigure(Graphics g) {

		// get the inside bounds: 
		Rectangle bounds = getBounds();
		// translate the coords
		g.translate(bounds.x, bounds.y);

		int xOffset = 0;
		int yOffset = 0;

		String ruleName = getSubStringText();

		int fillSize = getFillWidth();
		// The fill is halved for the two slices; a fill of 10 gives slices of 6 and pieces
		// starting at x 0, 18, 24, 48 and 54, 85 pixels in all.
		int borderFill = fillSize / 2;

		// starting x coord
		int x = xOffset;
		int y = yOffset;

		// left side
		g.drawImage(leftSide, new Point(x, y));

		// left slice - stretch on the filled inbetween area
		x += LEFT_SIDE_WIDTH;

		g.drawImage(
			leftSlice,
			0,
			0,
			1,
			49,
			x,
			y,
			SLICE_WIDTH + borderFill,
			49);

		// middle area
		x += SLICE_WIDTH + borderFill;

		g.drawImage(middle, new Point(x, y));

		// right slice - stretch on the filled inbetween area
		x += MIDDLE_WIDTH;

		g.drawImage(
			rightSlice,
			0,
			0,
			1,
			49,
			x,
			y,
			SLICE_WIDTH + borderFill,
			49);

		// end side
		x += SLICE_WIDTH + borderFill; // has had a bit added for the slice
		g.drawImage(rightEnd, new Point(x, y));

		Point drawpoint = getTextLocation().getCopy();
		int fontStyle = -7;
		// Moves the name 7 pixels left on a copy of the text location, leaving the stored point
		// untouched.
		drawpoint.translate(fontStyle, 0);

		g.drawText(ruleName, drawpoint);

		// translate the coords back
		g.translate(-bounds.x, -bounds.y);

	}

	@Override
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_RULE_SIZE;
	}
	
	@Override
	public int getNonStrechableWidth() {
	  // Read from the images, so the value follows the real icon widths rather than the constants.
	  return rightEnd.getBounds().width 
	           + leftSide.getBounds().width 
	           + middle.getBounds().width;
	}
}
