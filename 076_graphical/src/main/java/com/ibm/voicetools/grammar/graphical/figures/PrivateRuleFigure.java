/*
 * Draws a rule as five images laid left to right: a fixed left side, a stretchable one-pixel
 * slice, a fixed middle, a second slice and a fixed right end, with the rule name drawn on top.
 * The extra width from getFillWidth is split evenly between the two slices. The fixed-piece width
 * reported for layout is read from the loaded images.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public class PrivateRuleFigure extends GrammarExpansionFigure {

	public static final int SLICE_WIDTH = 1;
	public static final int LEFT_SIDE_WIDTH = 24;
	public static final int MIDDLE_WIDTH = 18;
	public static final int RIGHT_END_WIDTH = 31;

	private static Image leftSide =
		loadImage("icons/PubPrivRuleLeft.gif");

	private static Image leftSlice =
		loadImage("icons/PubPrivRuleLeftSlice.gif");

	private static Image middle =
		loadImage("icons/PubPrivRuleMiddle.gif");

	private static Image rightSlice =
		loadImage("icons/PubPrivRuleRightSlice.gif");

	private static Image rightEnd =
		loadImage("icons/PrivateRuleRight.gif");

	public PrivateRuleFigure() {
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
		// Integer halving drops the remainder, so a fill of 7 gives 3 extra pixels to each slice,
		// and the pieces start at x 0, 24, 28, 46 and 50.
		int borderFill = fillSize / 2;

		// starting x coord
		int x = xOffset;
		int y = yOffset;

		// left side
		g.drawImage(leftSide, new Point(x, y));

		// left slice - stretch on the filled inbetween area
		x += LEFT_SIDE_WIDTH;

		// Stretches the single 1x49 source column across the slice width.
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

		// Works on a copy so the figure's own text location is not shifted; a zero offset leaves
		// the text in place.
		Point drawpoint = getTextLocation().getCopy();
		int fontStyle = 0;
		drawpoint.translate(0, fontStyle);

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
	  return rightEnd.getBounds().width 
	           + leftSide.getBounds().width 
	           + middle.getBounds().width;
	}

}
