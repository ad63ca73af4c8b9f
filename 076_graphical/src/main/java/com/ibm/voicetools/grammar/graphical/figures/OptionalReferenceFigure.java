package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * Optional rule reference drawn as a left cap, a one-pixel slice stretched by the fill width, and
 * a right cap, with the reference name on top.
 */
public class OptionalReferenceFigure extends GrammarExpansionFigure {

	public static final int SLICE_WIDTH = 1;
	public static final int LEFT_SIDE_WIDTH = 30;
	public static final int RIGHT_END_WIDTH = 44;

	private static Image leftSide =
		loadImage("icons/OptRefLeft.gif");

	private static Image slice =
		loadImage("icons/OptRefSlice.gif");

	private static Image rightEnd =
		loadImage("icons/OptRefRight.gif");

	public OptionalReferenceFigure() {
		super();
	}

	protected void paintFigure(Graphics g) {
		int xOffset = 0;
		int yOffset = 0;

		// get the inside bounds: 
		Rectangle bounds = getBounds();
		// translate the coords
		g.translate(bounds.x, bounds.y);

		String refName = getSubStringText();

		int fillSize = getFillWidth();

		// starting x coord
		int x = 0;
		int y = 0;

		// left side
		g.drawImage(leftSide, new Point(x, y));

		// slice - stretch on the filled inbetween area
		x += LEFT_SIDE_WIDTH;

		// Copies the 1x35 source column and scales it to SLICE_WIDTH + fillSize wide, so a fill of
		// 20 gives a 21-pixel band.
		g.drawImage(
			slice,
			0,
			0,
			1,
			35, // from source image
			x,
			y,
			SLICE_WIDTH + fillSize,
			35);

		// end side
		x += SLICE_WIDTH + fillSize; // has had a bit added for the slice
		// The right cap starts at LEFT_SIDE_WIDTH + SLICE_WIDTH + fillSize, for example 30 + 1 +
		// 20 = 51.
		g.drawImage(rightEnd, new Point(x, y));

		// getCopy lets the translate below move only the local point, not the stored text
		// location.
		Point drawpoint = getTextLocation().getCopy();
		int fontStyle = -3;
		// Raises the text 3 pixels above the location given by getTextLocation.
		drawpoint.translate(0, fontStyle);

		g.drawText(refName, drawpoint);

		// translate the coords back
		g.translate(-bounds.x, -bounds.y);

	}

	@Override
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_RULE_REFERENCE_SIZE;
	}

	@Override
	public int getNonStrechableWidth() {
	  // Uses the loaded image widths rather than the LEFT_SIDE_WIDTH and RIGHT_END_WIDTH constants
	  // used while painting.
	  return rightEnd.getBounds().width + leftSide.getBounds().width;
	}

}
