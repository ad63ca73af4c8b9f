/*
 * Draws a connector between grammar figures as one fixed image placed at the figure's top-left
 * corner. Its size and offset come from shared grammar constants. The image is never stretched, so
 * the figure reports no non-stretchable width.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for a connection between grammar figures.
 */
public class ConnectionFigure extends GrammarExpansionFigure
{
    /**
     * Loaded once when the class initializes and shared by every connection figure.
     */
    private static Image figure = loadImage("icons/Connection.gif");

    protected void paintFigure(Graphics graphics)
    {
	    Rectangle r = getBounds();
                
	    graphics.translate(r.x , r.y);
        graphics.drawImage(figure, new Point(0,0));
    }

    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_CONNECTION_SIZE; 
    }

    public int getNonStrechableWidth()
    {
        return 0;
    }

    public Dimension getFigureOffset()
    {
        return GrammarConstants.CONNECTION_FIGURE_OFFSET;
    }
}
