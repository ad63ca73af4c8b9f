package com.ibm.voicetools.grammar.graphical.figures;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * All Grammar Figures which have an Opening XML tag within them must implement this Interface.
 * It gives the model the ability to decide if a particular figure should show the opening xml tag.
 */
public interface IFigureWithTag
{
    /**
     * Return whether or not the Figure should show the opening tag.
     * @return true if the opening tag is shown
     */
    public boolean showTag();
    
    /**
     * Set whether or not the Figure should show the opening tag.
     * @param b
     */
    public void setShowTag(boolean b);
    
    /**
     * If the opening xml tag should be displayed, returns the Dimension
     * that represents the space needed above the xml content to display the tags.
     * @return the additional space
     */
    public Dimension getAdditionalSpaceForTagShowing();
    
}
