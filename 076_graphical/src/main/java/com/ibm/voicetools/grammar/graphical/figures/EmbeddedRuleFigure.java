/*
 * Draws an embedded rule as five pieces side by side: a left cap, a stretched left slice, a fixed
 * middle, a stretched right slice and a right cap, followed by the label text. The inherited fill
 * width is split evenly between the two slices, so the middle piece stays centered.
 */
package com.ibm.voicetools.grammar.graphical.figures;

import com.ibm.voicetools.grammar.graphical.GrammarConstants;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

/**
 * This is the figure for an embedded rule; the fill width is split between two slices.
 */
public class EmbeddedRuleFigure extends GrammarExpansionFigure
{
    public static final int SLICE_WIDTH = 1;
    public static final int LEFT_SIDE_WIDTH = 23;
    public static final int MIDDLE_WIDTH = 21;
    public static final int RIGHT_END_WIDTH = 29;
    
    private static Image leftSide = loadImage("icons/EmbRuleLeft.gif");
    private static Image leftSlice = loadImage("icons/EmbRuleLeftSlice.gif");
    private static Image middle = loadImage("icons/EmbRuleMiddle.gif");
    private static Image rightSlice = loadImage("icons/EmbRuleRightSlice.gif");
    private static Image rightEnd = loadImage("icons/EmbRuleRight.gif");
        
    protected void paintFigure(Graphics graphics)
    {
        Rectangle r = getBounds(); 
	    graphics.translate(r.x, r.y);	
	    
        int x = 0;
        
        final String text = getSubStringText();
	    
	    // Integer division drops an odd pixel: a fill width of 7 gives 3, so each slice is drawn 4
	    // pixels wide and one pixel of the fill goes unused.
	    int halfFill = getFillWidth() / 2;
	    
	    graphics.drawImage(leftSide, new Point(x, 0));
	    x += LEFT_SIDE_WIDTH;
	    // Stretches a 1-by-49 column of the left slice image; at this point x sits just past the
	    // 23-pixel left cap.
	    graphics.drawImage(leftSlice, 0, 0, SLICE_WIDTH, 49, x, 0, SLICE_WIDTH + halfFill, 49);
	    x += (SLICE_WIDTH + halfFill);
	    graphics.drawImage(middle, new Point(x, 0));
	    x += MIDDLE_WIDTH;
	    graphics.drawImage(rightSlice, 0, 0, SLICE_WIDTH, 49, x, 0, SLICE_WIDTH + halfFill, 49);
	    x += (SLICE_WIDTH + halfFill);
	    graphics.drawImage(rightEnd, new Point(x, 0));
	    
	    Point loc = getTextLocation().getCopy();
        loc.translate(0,0);
	    graphics.drawText(text, loc);

        // Restores the coordinate origin that was shifted at the start of painting.
        graphics.translate(-r.x, -r.y);
    }

    public Dimension getDefaultSize()
    {
        return GrammarConstants.INITIAL_RULE_SIZE; 
    }

    public int getNonStrechableWidth()
    {
        // All three fixed pieces count here; only the two slices stretch.
        return (rightEnd.getBounds().width + leftSide.getBounds().width + middle.getBounds().width);
    }
}
