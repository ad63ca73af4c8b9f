/*
 * Draws a connector that can carry an opening tag, as a single fixed image. The tag flag is held
 * here and read or written through the IFigureWithTag methods. The extra space that a shown tag
 * needs comes from a grammar constant. Painting first pins the figure's size to 74 by 37 while
 * keeping its location.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for a connection that can show its opening tag.
 */
public class ConnectionWithTagFigure extends GrammarExpansionFigure implements IFigureWithTag
{
    private static Image figureWithTag = loadImage("icons/ConnectionWithTagOpen.gif");
    /**
     * Fixed size that painting imposes on the bounds, whatever size was set before.
     */
    private Dimension newFigSize = new Dimension(74,37);
    
    protected boolean showTag = false;
    
    protected void paintFigure(Graphics graphics)
	{
	    Rectangle r = getBounds();
	    // Keeps x and y but replaces the width and height, so the translation below uses the
	    // updated bounds.
	    setBounds(new Rectangle(r.x, r.y, newFigSize.width, newFigSize.height));
	    
	    Rectangle r2 = getBounds();
	    graphics.translate(r2.x, r2.y);

	    if (showTag())
	    {
	        graphics.drawImage(ConnectionWithTagFigure.figureWithTag, new Point(0,0));
	    }	        
	    else
	    {
	        graphics.drawImage(ConnectionWithTagFigure.figureWithTag, new Point(0,0));
	    }
    }
    
    public boolean showTag()
    {
    	return showTag;
    }
    
    public void setShowTag(boolean showTag)
    {
        this.showTag = showTag;
    }
    
    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_CONNECTION_WITHTAG_SIZE; 
    }

    public int getNonStrechableWidth()
    {
        return 0;
    }
    
    public Dimension getAdditionalSpaceForTagShowing()
    {
        return GrammarConstants.CONNECTOR_ADDITIONAL_TAG_SPACE;
    }


    public Dimension getFigureOffset()
    {
        return GrammarConstants.CONNECTION_FIGURE_OFFSET;
    }
}
