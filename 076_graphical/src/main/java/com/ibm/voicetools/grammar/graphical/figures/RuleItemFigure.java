package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * Draws a rule item as a fixed left image, a one-pixel slice stretched by the fill width and a
 * fixed right end. A repeat icon and a comment icon are overlaid when their flags are set, and the
 * item text is drawn last.
 */
public class RuleItemFigure extends GrammarExpansionFigure {

	public static final int SLICE_WIDTH = 1;
	public static final int LEFT_SIDE_WIDTH = 34;
	public static final int RIGHT_END_WIDTH = 39;

	private static Image leftSide =
		loadImage("icons/ItemLeft.gif");

	private static Image slice =
		loadImage("icons/ItemSlice.gif");

	private static Image rightEnd =
		loadImage("icons/ItemRight.gif");
			
	private static Image repeatImage =
		loadImage("icons/RepeatItem.gif");			    
			
	private static Image commentImage =
		loadImage("icons/CommentItem.gif");						
		
  
  public RuleItemFigure() {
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
    int x=xOffset;
    int y=yOffset;
    
    // left side
    g.drawImage(leftSide,new Point(x,y));
    
    // slice - stretch on the filled inbetween area
    x = x+LEFT_SIDE_WIDTH;
                                    
    // Copies the 1x35 source column across 1 + fillSize pixels; with a fill of 20 the slice spans
    // x 34 to 54 and the right end starts at 55.
    g.drawImage(slice,0,0,1,35,            // from source image
                        x,y,SLICE_WIDTH+fillSize,35);
    
    // end side
    x = x+SLICE_WIDTH+fillSize; // has had a bit added for the slice
    g.drawImage(rightEnd,new Point(x,y));
                                  
    if (getRepeat()) {
      // This position is fixed within the left side and does not depend on the fill width.
      g.drawImage(repeatImage,new Point(10,6));
    }
       
    if (getCommentExists()) {
      // Placed relative to where the right end starts, so it moves with the fill; a fill of 20
      // puts it at x 70.
      g.drawImage(commentImage,new Point(x+15,4));
    }	
                        
    Point drawpoint = getTextLocation().getCopy();
    int fontStyle = -3;
    // Lifts the text 3 pixels on a copy of the text location.
    drawpoint.translate(0,fontStyle); 
        
    g.drawText(refName, drawpoint);
  
    // translate the coords back
    g.translate(-bounds.x, -bounds.y);
          
  }

  @Override
  public Dimension getDefaultSize() {
    return GrammarConstants.INITIAL_ITEM_SIZE;
  }
  
  @Override
  public int getNonStrechableWidth() {
    return rightEnd.getBounds().width + leftSide.getBounds().width;
  }

}
