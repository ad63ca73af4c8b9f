package com.ibm.voicetools.grammar.graphical.figures;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This the super class for all figures that have expanded tag information.
 */
public abstract class GrammarExpansionWithTagFigure extends GrammarExpansionFigure implements IFigureWithTag
{
    /**
     * Piece sizes start at 0 and are set by subclass constructors. Until then drawElement draws
     * zero-width pieces.
     */
    public int slice_width = 0;
    public int left_side_width = 0;
    public int right_end_width = 0;
    protected boolean showTag = false;
    public int image_height = 0;
    /**
     * Recomputed on every paint from the current bounds.
     */
    protected int fillWidth = 0;
    
    protected Dimension newFigureSize = null;
    
    /**
     * Paints the figure without a repeat image.
     * @param graphics
     * @param _leftSide
     * @param _slice
     * @param _rightEnd
     */
    protected void paintFigure(Graphics graphics, Image _leftSide, Image _slice, Image _rightEnd)
    {
        paintFigure(graphics, _leftSide, _slice, _rightEnd, null);
    }
    
    /**
     * Paints the figure; the comment image is drawn only while the tag is shown.
     * @param graphics
     * @param _leftSide
     * @param _slice
     * @param _rightEnd
     * @param _repeatImage may be null
     */
    protected void paintFigure(Graphics graphics, Image _leftSide, Image _slice, Image _rightEnd, Image _repeatImage)
    {
        // Both branches translate to the figure origin, draw the pieces and the repeat icon, and
        // leave drawText to undo the translation. Only the tag-showing branch can add the comment
        // image.
        Rectangle r2;
        if (!showTag())
        {
        	r2 = this.getBounds();
            graphics.translate(r2.x, r2.y);
            
            int x = 0;
            final String txt = getSubStringText();
            
            fillWidth = getFillWidth();
            drawElement(graphics, x, 0, image_height, fillWidth, _leftSide, _slice, _rightEnd);
            
    	    // The four-argument overload passes null here, so no repeat icon is drawn even when
    	    // getRepeat() is true.
    	    if(_repeatImage != null && getRepeat()) 
    	    {
    	    	graphics.drawImage(_repeatImage, new Point(10,6));
    	    }
            
            drawText(graphics, txt);
        }
        else
        {
            r2 = this.getBounds();
        	graphics.translate(r2.x, r2.y);
        	
        	int x = 0;
            final String txt = getSubStringText();
                            
            fillWidth = getFillWidth();
            drawElement(graphics, x,0, image_height,fillWidth, _leftSide, _slice, _rightEnd);
            
    	    if(_repeatImage != null && getRepeat()) 
    	    {
    	    	graphics.drawImage(_repeatImage, new Point(10,6));
    	    }
            
            // The comment image is drawn before the text so the text stays on top of it.
            if (getCommentExists())
            {
                drawCommentImage(graphics);
            }            
            
            drawText(graphics, txt);
        }
    }
    
    /**
     * Draws nothing here. OptionalExpansionWithTagFigure overrides it to draw its comment icon.
     */
    public void drawCommentImage(Graphics graphics)
    {
    }
    
    /**
     * Draws the left side, the stretched slice and the right end.
     * @param graphics
     * @param _xStart
     * @param _yStart
     * @param _img_height
     * @param _fillWidth
     * @param _leftSide
     * @param _slice
     * @param _rightEnd
     */
    protected void drawElement(Graphics graphics, int _xStart, int _yStart, int _img_height, int _fillWidth,
            Image _leftSide, Image _slice, Image _rightEnd)
    {
        // Pieces go left to right. The slice source is slice_width wide and is widened by
        // fillWidth. Example: left 36, slice 1, fill 20 puts the right end at x = 57.
        int x = _xStart;
	    int y = _yStart;
	    int fillWidth = _fillWidth;
	    int img_height = _img_height;
	    graphics.drawImage(_leftSide, new Point(x, y));
	    x += left_side_width;
	    graphics.drawImage(_slice, 0, 0, slice_width, img_height, x, y, slice_width + fillWidth, img_height);
	    x += (slice_width + fillWidth);
	    graphics.drawImage(_rightEnd, new Point(x, y));
    }
    
    /**
     * Draws the text horizontally centered and undoes the paint translation.
     * @param graphics
     * @param txt
     */
    protected void drawText(Graphics graphics, final String txt)
    {
	    // Centers the text across the figure width. Text wider than the figure starts at 0.
	    // Example: a 120-wide figure with 60-wide text gives x = 30.
	    Point loc = getTextLocation().getCopy();
	    int figX = this.getBounds().getSize().width;
	    int txtX = FigureUtilities.getTextExtents(txt, getFont()).width;
	    int temp = 0;
	    if (figX > txtX )
	    {
	        temp = (figX - txtX)/2;
	    }
	    loc.x = temp;
	    // Raises the text 10 pixels above the label's computed position.
	    loc.translate(0,-10);
	    graphics.drawText(txt, loc);

        // Must come last in paintFigure because it reverses the translate made there. Callers must
        // not translate back a second time.
        graphics.translate(-bounds.x, -bounds.y);
    }



    public boolean showTag()
    {
    	return showTag;
    }
    
    public void setShowTag(boolean show)
    {
        showTag = show;
    }
    
}
