package com.ibm.voicetools.editor.graphical.layouts;

import org.eclipse.draw2d.IFigure;

/**
 * This defines the OrderedLayoutListener interface used to hear about
 * OrderedLayout constraint changes.
 * 
 * @see IFigure @see OrderedLayout @see OrderedLayoutConstraint
 */
public interface OrderedLayoutListener {
    /*
     * This is called by the OrderedLayout when a constraint to one of its child
     * figures has changed.
     */
    void constraintChanged(IFigure child, OrderedLayoutConstraint newConstraint,
            IFigure sender);

} // end interface
