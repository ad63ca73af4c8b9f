/*
 * Drawable that also holds children, with larger defaults than plain elements. It adds methods
 * that shift Translatable geometry between local, parent and absolute coordinates.
 */
package com.ibm.voicetools.editor.graphical.model;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Translatable;

public interface IDynamicDrawableContainer extends IDynamicContainer, IDynamicDrawable {

	public static final Point DEFAULT_CONTAINER_LOCATION = new Point(0, 0);
	/**
	 * 700x100, against 50x10 for a plain drawable.
	 */
	public static final Dimension DEFAULT_CONTAINER_SIZE = new Dimension(700, 100);

	public void translateAbsoluteToRelative(Translatable t);
	public void translateRelativeToAbsolute(Translatable t);
	public void translateFromParent(Translatable t);
	public void translateToParent(Translatable t);
	
}
