/*
 * Tagged variant of an optional reference: the constructor sets the inherited sizing fields, and
 * painting hands this class's three images to the inherited paintFigure overload.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

public class OptionalRefWithTagFigure extends OptionalExpansionWithTagFigure {

  protected static Image leftSide =
    loadImage("icons/OptRefTagOpenLeft.gif");

  protected static Image slice =
    loadImage("icons/OptRefTagOpenSlice.gif");

  protected static Image rightEnd =
    loadImage("icons/OptRefTagOpenRight.gif");

  public OptionalRefWithTagFigure() {
    super();
    setShowTag(true);
    // These fixed widths must match the images; the starting width of 74 is the left 36 plus one
    // slice pixel plus the right 37.
    slice_width=1;
    image_height = 51;
    left_side_width = 36;
    right_end_width = 37;	
	newFigureSize = new Dimension(74, 51);
  }

  protected void paintFigure(Graphics g) {
    this.paintFigure(g, leftSide, slice, rightEnd);
  }

  @Override
  public Dimension getDefaultSize() {
    return GrammarConstants.INITIAL_ITEM_SIZE;
  }
  
	@Override
	public int getNonStrechableWidth() {
	  // This is the sum of the two end pieces, 36 + 37 = 73, because only the slice stretches.
	  return left_side_width + right_end_width;
	}  
  
	public Dimension getAdditionalSpaceForTagShowing() {
	  return GrammarConstants.ITEM_ADDITIONAL_TAG_SPACE;
	}  

}
