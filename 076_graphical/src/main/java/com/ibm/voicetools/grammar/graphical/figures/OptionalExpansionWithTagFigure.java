package com.ibm.voicetools.grammar.graphical.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

/**
 * Base class for optional figures with tag information; draws the optional comment image.
 */
public abstract class OptionalExpansionWithTagFigure extends GrammarExpansionWithTagFigure
{
    protected static Image commentImage = loadImage("icons/CommentOptional.gif");
    
    /* (non-Javadoc)
     * @see com.ibm.voicetools.grammar.graphical.figures.GrammarExpansionWithTagFigure#drawCommentImage(org.eclipse.draw2d.Graphics)
     */
    public void drawCommentImage(Graphics graphics)
    {
        // Places the comment icon 29 pixels in from the right edge and 6 down, in translated
        // coordinates. Example: a width of 120 gives x = 91.
        graphics.drawImage(commentImage, new Point(bounds.width-29,6));
    }
    
}
