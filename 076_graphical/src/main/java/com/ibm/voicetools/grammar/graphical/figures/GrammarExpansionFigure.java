package com.ibm.voicetools.grammar.graphical.figures;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Image;

/**
 * This the super class that all the figures with content (all of them!) derive from
 */
public abstract class GrammarExpansionFigure extends EditableFigure
{
    /**
     * Read by subclass paint code to decide whether to draw the repeat icon.
     */
    protected boolean hasRepeat = false;
    private boolean commentExists;
    
    /**
     * Loads the named image resource, resolved against this package.
     */
    protected static Image loadImage(String name) {
        InputStream in = GrammarExpansionFigure.class.getResourceAsStream(name);
        try {
            return new Image(null, in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Gives every subclass black foreground text, centered alignment and no background fill.
     */
    public GrammarExpansionFigure()
    {
        super();
        setForegroundColor(ColorConstants.black);
        setTextAlignment(PositionConstants.CENTER);
        
        setOpaque(false);
    }
    
    /**
     * Width beyond the default size, which the slices absorb; it never goes below 0. Example:
     * bounds 150 wide with a default of 100 gives 50, and bounds 80 wide gives 0.
     */
    protected int getFillWidth()
    {
        final Dimension size = getDefaultSize();
        int fillWidth = getBounds().width - size.width; 
        if (fillWidth < 0)
        {
            fillWidth = 0;
        }
        return fillWidth;
    }
    
    /**
     * Lets the content of the figure know that this figure should show a 'repeat' image
     * @param _hasRepeat
     */
    public void setRepeat(final boolean _hasRepeat)
    {
        hasRepeat = _hasRepeat;
    }
    
    
    public boolean getRepeat()
    {
    	return hasRepeat;
    }

    public boolean getCommentExists()
    {
        return commentExists;
    }
    
    /**
     * Set to true if user adds a comment.
     * @param _commentExists
     */
    public void setCommentExists(final boolean _commentExists)
    {
        this.commentExists = _commentExists;
    }
    
}
