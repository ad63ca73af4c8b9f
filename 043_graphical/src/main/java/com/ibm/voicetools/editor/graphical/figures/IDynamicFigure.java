package com.ibm.voicetools.editor.graphical.figures;

import org.eclipse.draw2d.IFigure;

/**
 * Marker interface for figures that represent dynamic elements, as opposed to static ones.
 */
public interface IDynamicFigure extends IFigure {

}
