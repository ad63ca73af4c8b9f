/*
 * Draws an optional embedded reference with its opening tag, through the shared three-piece
 * painter, and reads the piece sizes from its images in the constructor. Unlike the non-optional
 * version, it passes no repeat image. Its superclass adds the optional comment image when the tag
 * is shown and a comment exists.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for an <embedded-reference> that is not part of a list
 * such that it has optional, zeroOrMore, and oneOrMore attributes.
 */
public class OptionalEmbRefWithTagFigure extends OptionalExpansionWithTagFigure
{
    protected static Image leftSide = loadImage("icons/OptEmbRefTagOpenLeft.gif");
    protected static Image slice = loadImage("icons/OptEmbRefTagOpenSlice.gif");
    protected static Image rightEnd = loadImage("icons/OptEmbRefTagOpenRight.gif");

    
    public OptionalEmbRefWithTagFigure()
    {
        super();
        slice_width = slice.getBounds().width;
        image_height = slice.getBounds().height;
        left_side_width = leftSide.getBounds().width;
        right_end_width = rightEnd.getBounds().width;
        newFigureSize = new Dimension(74, 51);
        
        setOpaque(false);
    }
    
    protected void paintFigure(Graphics graphics)
    {
        // The four-argument form passes a null repeat image, so no repeat marker is drawn even
        // when the repeat flag is set.
        paintFigure(graphics, leftSide, slice, rightEnd);
        
    }
    
    
    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_EMBEDDED_REFERENCE_WITHTAG_SIZE; 
    }

    public int getNonStrechableWidth()
    {
        return (left_side_width + right_end_width);
    }
    
    public Dimension getAdditionalSpaceForTagShowing()
    {
        return GrammarConstants.EMBEDDED_REFERENCE_ADDITIONAL_TAG_SPACE;
    }

    
}
