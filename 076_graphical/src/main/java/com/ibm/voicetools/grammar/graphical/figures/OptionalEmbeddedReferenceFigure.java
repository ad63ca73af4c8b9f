package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for an <embedded-reference> that is not part of a list
 * such that it has optional, zeroOrMore, and oneOrMore attributes.
 */
public class OptionalEmbeddedReferenceFigure extends GrammarExpansionFigure
{
    /**
     * Piece widths in pixels. paintFigure advances x by these constants, while
     * getNonStrechableWidth measures the images, so both must agree.
     */
    public static final int SLICE_WIDTH = 1;
    public static final int LEFT_SIDE_WIDTH = 33;
    public static final int RIGHT_END_WIDTH = 41;
    
    /**
     * Resolved against OptionalItemFigure's package, which is the same package as this class.
     */
    private static Image leftSide = loadImage("icons/OptEmbRefLeft.gif");
    private static Image slice = loadImage("icons/OptEmbRefSlice.gif");
    private static Image rightEnd = loadImage("icons/OptEmbRefRight.gif");

    
    /**
     * Layout: the left end is at 0, the slice at 33 is stretched to 1 + fillWidth, and the right
     * end is at 34 + fillWidth. Example: fillWidth 10 puts the right end at 44.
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
     * The figure that represents an optional embedded reference.
     * @see com.ibm.voicetools.grammar.graphical.figures.EditableFigure#getDefaultSize()
     * @see com.ibm.voicetools.grammar.graphical.GrammarConstants#INITIAL_EMBEDDED_REFERENCE_SIZE
     */
    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_EMBEDDED_REFERENCE_SIZE; 
    }

    /**
     * The non-stretchable width of an optional embedded reference figure is the sum of the
     * leftSide and rightEnd border image widths.
     * 
     * @see com.ibm.voicetools.grammar.graphical.figures.EditableFigure#getNonStrechableWidth()
     */
    public int getNonStrechableWidth()
    {
        return (rightEnd.getBounds().width + leftSide.getBounds().width);
    }
}
