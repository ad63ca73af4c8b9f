/*
 * Draws an optional item with its opening tag, through the shared three-piece painter. It starts
 * with the tag shown, so the comment image can appear as soon as a comment exists.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for an <item> that is not part of a list
 * and has optional, zeroOrMore, and OneOrMore attributes.
 */
public class OptionalItemWithTagFigure extends OptionalExpansionWithTagFigure
{
    protected static Image leftSide = loadImage("icons/OptItemTagOpenLeft.gif");
    protected static Image slice = loadImage("icons/OptItemTagOpenSlice.gif");
    protected static Image rightEnd = loadImage("icons/OptItemTagOpenRight.gif");

    
    public OptionalItemWithTagFigure()
    {
        super();
        setShowTag(true);
        // Fixed values instead of image measurements; they must match the icon files, because
        // drawElement uses them to stretch the slice and to place the right end.
        slice_width = 1;
        image_height = 51;
        left_side_width = 36;
        right_end_width = 37;
        newFigureSize = new Dimension(74, 51);
    }
    
    protected void paintFigure(Graphics graphics)
    {
        paintFigure(graphics, leftSide, slice, rightEnd);
        
    }
    
    
    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_ITEM_SIZE;
    }

    public int getNonStrechableWidth()
    {
        // 36 plus 37, so 73 pixels that never stretch.
        return (left_side_width + right_end_width);
    }
    
    public Dimension getAdditionalSpaceForTagShowing()
    {
        return GrammarConstants.ITEM_ADDITIONAL_TAG_SPACE;
    }
    
}
