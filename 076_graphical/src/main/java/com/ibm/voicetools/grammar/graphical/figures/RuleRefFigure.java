/*
 * Paints a rule reference as a horizontal bar made of three images: a fixed left cap, a one-pixel
 * slice stretched across the fill width, and a right end. Optional repeat and comment icons and
 * the name text are drawn on top. All drawing uses figure-local coordinates, set by translating
 * the graphics to the bounds origin first and back at the end.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This is the main figure for the rule reference.
 * 
 */
//GEF
public class RuleRefFigure extends GrammarExpansionFigure
{
  static public final int SLICE_WIDTH = 1;
  static public final int LEFT_SIDE_WIDTH = 28;
  static public final int RIGHT_END_WIDTH = 45;
  static private Image leftSide = 
    loadImage("icons/RuleRefLeft.gif");
  static private Image slice = 
    loadImage("icons/RuleRefSlice.gif");
  static private Image rightEnd = 
    loadImage("icons/RuleRefRight.gif");

  static private Image repeatImage = 
    loadImage("icons/RepeatRef.gif");

  static protected Image commentImage =
    loadImage("icons/CommentRef.gif");
  
  protected void paintFigure(Graphics graphics)
  {
    Rectangle d = getBounds();
    // Shifts to the figure's origin so later draws use local coordinates; the reverse translate at
    // the end restores the graphics for other figures.
    graphics.translate(d.x, d.y);
    int xSoFar = 0;
    String nameSubText;
    nameSubText = getSubStringText();
    
    int fillWidth = getFillWidth();
    graphics.drawImage(leftSide, new Point(xSoFar, 0));
    xSoFar += LEFT_SIDE_WIDTH;
    
    // Stretches the 1x35 source slice to SLICE_WIDTH + fillWidth pixels; with fillWidth 40 it
    // covers x 28 to 68, and the right end then starts at 69.
    graphics.drawImage(slice, 0, 0, SLICE_WIDTH, 
        35, xSoFar, 0, SLICE_WIDTH + fillWidth, 35);
    xSoFar += SLICE_WIDTH + fillWidth;
    graphics.drawImage(rightEnd, new Point(xSoFar, 0));
    
    if (getRepeat())
    {
      graphics.drawImage(repeatImage, new Point(10, 6));
    }

    if (getCommentExists())
    {
      // Placed 13 pixels into the right end image, which begins at xSoFar.
      graphics.drawImage(commentImage, new Point(
          xSoFar + 13, 6));
    }
    
    // Copied so that the 5-pixel leftward nudge does not change the point returned by
    // getTextLocation.
    Point textLocation = getTextLocation().getCopy();
    textLocation.translate(-5, 0);
    graphics.drawText(nameSubText, textLocation);
    graphics.translate(-d.x, -d.y);
  }

  public Dimension getDefaultSize()
  {
    return GrammarConstants.INITIAL_RULE_REFERENCE_SIZE;
  }

  public int getNonStrechableWidth()
  {
    // Measured from the loaded images rather than from the width constants.
    return rightEnd.getBounds().width + leftSide.getBounds().width;

  }

}
