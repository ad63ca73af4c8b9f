package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * Draws the end of a rule as a single fixed image at the figure's origin, with no stretchable
 * part.
 */
public class RuleEndFigure extends GrammarExpansionFigure {

	private static Image figure =
		loadImage("icons/RuleEndPoint.gif");

	public RuleEndFigure() {
		super();
	}

	protected void paintFigure(Graphics g) {
		// get the inside bounds: 
		Rectangle bounds = getBounds();
		// translate the coords
		g.translate(bounds.x, bounds.y);

		g.drawImage(figure, new Point(0, 0));
	}

	@Override
	public Dimension getDefaultSize() {
		return GrammarConstants.RULE_END_SIZE;
	}

	@Override
	public int getNonStrechableWidth() {
	  // Zero because the image never stretches, so no width is reported as fixed.
	  return 0;
	}

  @Override
  public Dimension getFigureOffset() {
    // Returns the shared connection offset constant instead of the inherited value.
    return GrammarConstants.CONNECTION_FIGURE_OFFSET;
  }
}
