package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for an <item> that is not part of a list
 * such that it has optional, zeroOrMore, and oneOrMore attributes.
 */
public class OptionalItemFigure extends GrammarExpansionFigure
{
    /**
     * Piece widths in pixels. paintFigure advances x by these constants, while
     * getNonStrechableWidth measures the images, so both must agree.
     */
    public static final int SLICE_WIDTH = 1;
    public static final int LEFT_SIDE_WIDTH = 36;
    public static final int RIGHT_END_WIDTH = 37;
    
    private static Image leftSide = loadImage("icons/OptItemLeft.gif");
    private static Image slice = loadImage("icons/OptItemSlice.gif");
    private static Image rightEnd = loadImage("icons/OptItemRight.gif");

    
    /**
     * Layout: the left end is at 0, the slice at 36 is stretched to 1 + fillWidth, and the right
     * end is at 37 + fillWidth. Example: fillWidth 25 puts the right end at 62.
     */
    protected void paintFigure(Graphics graphics)
    {
        Rectangle r = getBounds(); 
	    graphics.translate(r.x, r.y);	
	    
        int x = 0;
        final String text = getSubStringText();
	    
	    int fillWidth = getFillWidth();
	    
	    graphics.drawImage(leftSide, new Point(x, 0));
	    x += LEFT_SIDE_WIDTH;
	    // The 1x35 source slice is widened by fillWidth, so only the middle grows with the figure.
	    graphics.drawImage(slice, 0, 0, SLICE_WIDTH, 35, x, 0, SLICE_WIDTH + fillWidth, 35);
	    x += (SLICE_WIDTH + fillWidth);
	    graphics.drawImage(rightEnd, new Point(x, 0));
	    
	    final Point loc = getTextLocation().getCopy();
        // Raises the text 3 pixels above the label's computed position.
        loc.translate(0,-3);
	    graphics.drawText(text, loc);

        // Reverses the earlier translate so the parent keeps painting in its own coordinates.
        graphics.translate(-r.x, -r.y);
    }

    /**
     * @see com.ibm.voicetools.grammar.graphical.figures.EditableFigure#getDefaultSize()
     */
    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_ITEM_SIZE; 
    }

    /**
     * The non-stretchable width of an optional item figure is the sum of the
     * leftSide and rightEnd border image widths.
     * 
     * @see com.ibm.voicetools.grammar.graphical.figures.EditableFigure#getNonStrechableWidth()
     */
    public int getNonStrechableWidth()
    {
        return (rightEnd.getBounds().width + leftSide.getBounds().width);
    }
}
