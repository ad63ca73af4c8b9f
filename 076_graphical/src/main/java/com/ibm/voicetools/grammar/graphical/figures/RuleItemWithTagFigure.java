package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

/**
 * Tagged rule item whose constructor takes its sizing fields from the loaded images' bounds.
 * Painting passes the left, slice, right and repeat images to the inherited paintFigure overload.
 */
public class RuleItemWithTagFigure extends GrammarExpansionWithTagFigure {

	protected static Image leftSide =
		loadImage("icons/ItemTagOpenLeft.gif");

	protected static Image slice =
		loadImage("icons/ItemTagOpenSlice.gif");

	protected static Image rightEnd =
		loadImage("icons/ItemTagOpenRight.gif");
			
	private static Image repeatImage =
		loadImage("icons/RepeatItem.gif");			 
			
	protected static Image commentImage =
		loadImage("icons/CommentItem.gif");			    			
			
	public RuleItemWithTagFigure() {
		super();
		setShowTag(true);
		// Because these sizes come from the images, replacing an icon changes the layout without
		// editing any numbers.
		slice_width=slice.getBounds().width;
		image_height = leftSide.getBounds().height;
		left_side_width = leftSide.getBounds().width;
		right_end_width = rightEnd.getBounds().width;	
		newFigureSize = new Dimension(74, 51);
		// Not opaque, so Draw2D does not fill the background before painting.
		setOpaque(false);
	}

	protected void paintFigure(Graphics g) {
		this.paintFigure(g, leftSide, slice, rightEnd, repeatImage);
	}

	
	@Override
	public Dimension getDefaultSize() {
		return GrammarConstants.INITIAL_ITEM_WITHTAG_SIZE;
	}  
	
	@Override
	public int getNonStrechableWidth() {
		return left_side_width + right_end_width;
	}
	public Dimension getAdditionalSpaceForTagShowing(){
		return GrammarConstants.ITEM_ADDITIONAL_TAG_SPACE;	
	}	

	@Override
	public void drawCommentImage(Graphics g) {
	  // Puts the comment icon 23 pixels left of the figure's right edge; a width of 100 places it
	  // at x 77.
	  g.drawImage(commentImage,new Point(bounds.width-23,4));
	}  
	
}
