package com.ibm.voicetools.editor.graphical.layouts;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Point;

/**
 * A layout manager of the dynamic graphical editor: it places the children of its figure from
 * the figure's origin.
 */
public interface IDynamicLayout extends LayoutManager {
	/**
	 * Returns the point from which the children of the container are laid out.
	 */
	Point getOrigin(IFigure container);
}
