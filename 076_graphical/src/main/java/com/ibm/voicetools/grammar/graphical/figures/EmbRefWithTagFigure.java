/*
 * Draws an embedded reference with its opening tag visible, as a left cap, a stretched slice and a
 * right cap, using the shared drawing code in its superclass. The constructor copies the image
 * sizes into the superclass fields that this code reads, so those fields are filled before any
 * painting.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for an <embedded-reference>
 */
public class EmbRefWithTagFigure extends GrammarExpansionWithTagFigure
{
    protected static Image leftSide = loadImage("icons/EmbRefTagOpenLeft.gif");
    protected static Image slice = loadImage("icons/EmbRefTagOpenSlice.gif");
    protected static Image rightEnd = loadImage("icons/EmbRefTagOpenRight.gif");
    /**
     * Passed to the shared painter, which draws it at (10,6) only when the repeat flag is set.
     */
    protected static Image repeatImage = loadImage("icons/RepeatEmbRef.gif");
    
    public EmbRefWithTagFigure()
    {
        super();
        
        // Read from the loaded images rather than fixed, so the widths follow the icons; the slice
        // height also sets how tall the stretched slice is drawn.
        slice_width = slice.getBounds().width;
        image_height = slice.getBounds().height;
        left_side_width = leftSide.getBounds().width;
        right_end_width = rightEnd.getBounds().width;
        newFigureSize = new Dimension(74, 51);
        
        setOpaque(false);
    }
    
    protected void paintFigure(Graphics graphics)
    {
        paintFigure(graphics, leftSide, slice, rightEnd, repeatImage);
        
    }
    
   
    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_EMBEDDED_REFERENCE_WITHTAG_SIZE; 
    }

    public int getNonStrechableWidth()
    {
        // Sum of the two cap widths read in the constructor; the slice is left out because it
        // stretches.
        return (left_side_width + right_end_width);
    }
    
    public Dimension getAdditionalSpaceForTagShowing()
    {
        return GrammarConstants.EMBEDDED_REFERENCE_ADDITIONAL_TAG_SPACE;
    }
    
}
