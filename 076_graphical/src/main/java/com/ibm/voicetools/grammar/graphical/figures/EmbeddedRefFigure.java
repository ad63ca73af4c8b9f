/*
 * Draws an embedded reference as a left cap, a slice stretched across any extra width, and a right
 * cap, then the label text and an optional repeat marker. The extra width is how far the bounds
 * exceed the default size, clamped at zero by the inherited getFillWidth.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 *
 * This is the figure for an <embedded-reference>
 */
public class EmbeddedRefFigure extends GrammarExpansionFigure
{
    /**
     * These widths position the pieces while painting, while getNonStrechableWidth measures the
     * images themselves.
     */
    public static final int SLICE_WIDTH = 1;
    public static final int LEFT_SIDE_WIDTH = 30;
    public static final int RIGHT_END_WIDTH = 43;
    
    private static Image leftSide = loadImage("icons/EmbedRefLeft.gif");
    private static Image slice = loadImage("icons/EmbedRefSlice.gif");
    private static Image rightEnd = loadImage("icons/EmbedRefRight.gif");
    protected static Image repeatImage = loadImage("icons/RepeatEmbRef.gif"); 
       
    protected void paintFigure(Graphics graphics)
    {
        Rectangle r = getBounds(); 
	    graphics.translate(r.x, r.y);	
	    
        int x = 0;
        final String text = getSubStringText();
	    
	    int fillWidth = getFillWidth();
	    
	    graphics.drawImage(leftSide, new Point(x, 0));
	    x += LEFT_SIDE_WIDTH;
	    // Copies the 1-by-35 source column and scales it to 1 plus fillWidth pixels; with bounds
	    // 20 wider than the default size, the slice spans x 30 to 51, where the right end is
	    // drawn.
	    graphics.drawImage(slice, 0, 0, SLICE_WIDTH, 35, x, 0, SLICE_WIDTH + fillWidth, 35);
	    x += (SLICE_WIDTH + fillWidth);
	    graphics.drawImage(rightEnd, new Point(x, 0));
	    if(getRepeat()) 
	    {
	    	graphics.drawImage(repeatImage, new Point(10,6));
	    }
	    
	    final Point loc = getTextLocation().getCopy();
        // Text is shifted 5 pixels left of the position the label computes.
        loc.translate(-5,0);
	    graphics.drawText(text, loc);

        // Undoes the translation so later painting uses the original coordinates.
        graphics.translate(-r.x, -r.y);
    }

    public Dimension getDefaultSize()
    {
    	return GrammarConstants.INITIAL_EMBEDDED_REFERENCE_SIZE; 
    }

    public int getNonStrechableWidth()
    {
        return (leftSide.getBounds().width + rightEnd.getBounds().width);
    }
}
