/*
 * Reads how far an editor's viewport is scrolled, by adapting the editor to a Viewport and taking
 * the current values of its horizontal and vertical range models.
 */
package com.ibm.voicetools.callflow.designer.edit;

import com.ibm.voicetools.callflow.designer.LogicEditor;

import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;

/**
 * Gets the scroll offset of an editor's viewport
 */
public class ViewportGetter {
	private LogicEditor editor;

	/**
	 * constructor
	 */
	public ViewportGetter(LogicEditor editorIn) {
		this.editor = editorIn;
	}

	/**
	 * getViewPortOffset
	 */
	public Point getViewPortOffset() {
		// The Viewport class used as the adapter key is resolved by name once and cached in
		// viewportClass.
		Viewport viewport = (Viewport) editor.getAdapter(viewportClass == null ? (viewportClass = classForName("org.eclipse.draw2d.Viewport")) : viewportClass);
	
		if (viewport != null) {
			int x = viewport.getHorizontalRangeModel().getValue();
			int y = viewport.getVerticalRangeModel().getValue();
			return new Point(x, y);
		}
		// Callers get null, not a zero point, when the editor supplies no viewport.
		return null;
	}

	static Class viewportClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
