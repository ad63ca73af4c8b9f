package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * A super class that all the grammar batten figures derive from
 */
public abstract class EditableFigure extends Label
{
    /**
     * Each figure uses the shared black Color unless setInnerColor replaces it.
     */
    protected Color figureColor = ColorConstants.black;
    
    /**
     * Each figure subClass must return the default (minimum) size of the figure.
     * This can change depending on the information that must show on the figure.
     * @return the default size
     */
    public abstract Dimension getDefaultSize();
    
    /**
     * Each figure subClass must return the sum total of all non-stretchable image widths.
     * @return the non-stretchable width
     */
    public abstract int getNonStrechableWidth();

    /**
     * Offset used by figures that do not override it. The connection figures return
     * CONNECTION_FIGURE_OFFSET instead.
     */
    public Dimension getFigureOffset()
    {
        return GrammarConstants.EDITABLE_FIGURE_OFFSET;
    }
    
    /**
     * Returns the bounds of the editable part of this figure.
     * Used by Direct Editor Manager to position Direct Edit box.
     * 
     * Places the text box 10 pixels down and in from the figure's origin.
     * 
     * @return text bounds
     */
    public Rectangle getTextBounds() 
    {
        Rectangle r = getBounds();
        // Example: for bounds at (100,50) that are 120 wide, the text box is at (110,60), 100 wide
        // and 15 high. A figure narrower than 20 pixels gets a negative width.
        Point offsetP = new Point(10,10);
        Dimension offsetD = new Dimension(r.width - 20 , 15);
        Rectangle offset = new Rectangle(r.getLocation().translate(offsetP), offsetD);
        return offset;
    }
    
    /**
     * The default figure color is black.
     * @return the figure color
     */
    public Color getInnerColor()
    {
        return figureColor;
    }
    
    /**
     * Each subclass implementation may change the default figureColor.
     * @param _figureColor
     */
    public void setInnerColor(final Color _figureColor)
    {
        figureColor = _figureColor;
    }
}
