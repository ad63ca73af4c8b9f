/*
 * Draws the tag-showing variant of the rule reference. It loads its own left, slice and right
 * images and passes them to the superclass painting routine. The constructor turns tag display on
 * and copies the image sizes into inherited fields, so sizing follows the actual artwork.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for the rule reference.
 * 
 */
//GEF
public class RuleRefWithTagFigure extends GrammarExpansionWithTagFigure
{
  protected static Image leftSide =
    loadImage("icons/RefTagOpenLeft.gif");
  protected static Image slice =
    loadImage("icons/RefTagOpenSlice.gif");
  protected static Image rightEnd =
    loadImage("icons/RefTagOpenRight.gif");
  protected static Image repeatImage =
    loadImage("icons/RepeatRef.gif");
  protected static Image commentImage =
    loadImage("icons/CommentRef.gif");

  public RuleRefWithTagFigure()
  {
    super();
    setShowTag(true);
    // The static images are loaded at class initialization, before any constructor runs, so these
    // measurements are available here.
    slice_width = slice.getBounds().width;
    left_side_width = leftSide.getBounds().width;
    right_end_width = rightEnd.getBounds().width;
    image_height = slice.getBounds().height;

    newFigureSize = new Dimension(74, 51); // image hgt plus offset
    // Not opaque, so no background is filled behind the images.
    setOpaque(false);
  }  

  protected void paintFigure(Graphics graphics)
  {
    paintFigure(graphics, leftSide, slice, rightEnd, repeatImage);
  }

  public Dimension getDefaultSize()
  {
    return GrammarConstants.INITIAL_RULE_REFERENCE_WITHTAG_SIZE;
  }

  public int getNonStrechableWidth()
  {
    return left_side_width + right_end_width;
  }

  public Dimension getAdditionalSpaceForTagShowing()
  {
    return GrammarConstants.RULE_REFERENCE_ADDITIONAL_TAG_SPACE;
  }

  public void drawCommentImage(Graphics graphics)
  {
    // Anchored 23 pixels in from the right edge of the current bounds, so the icon moves with the
    // figure as it widens.
    graphics.drawImage(commentImage, new Point(bounds.width - 23, 6));
  }
}
