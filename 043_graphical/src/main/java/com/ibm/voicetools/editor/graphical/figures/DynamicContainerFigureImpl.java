/*
 * Opaque, light grey Draw2D layer that positions children with an XYLayout unless another layout
 * is supplied, marked as a dynamic figure.
 */
package com.ibm.voicetools.editor.graphical.figures;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.swt.graphics.Color;

public class DynamicContainerFigureImpl extends Layer implements IDynamicFigure {
	public static final Color COLOR_VERY_LIGHT_GREY = new Color(null, 240, 240, 240);

	public DynamicContainerFigureImpl() {
		setLayoutManager(new XYLayout());
		setBackgroundColor(COLOR_VERY_LIGHT_GREY);
		setOpaque(true);
	}

	/**
	 * @param layout the layout to use; an XYLayout is used when null
	 */
	public DynamicContainerFigureImpl(AbstractLayout layout) {
		// Null falls back to XYLayout, as in the no-argument constructor.
		if (layout != null)
			setLayoutManager(layout);
		else
			setLayoutManager(new XYLayout());
		setBackgroundColor(COLOR_VERY_LIGHT_GREY);
		setOpaque(true);
	}

	/**
	 * @see org.eclipse.draw2d.Figure#useLocalCoordinates()
	 */
	protected boolean useLocalCoordinates() {
		// Child bounds are relative to this layer, so moving it moves its children.
		return true;
	}

}
