/*
 * Concrete drawable container that fills in an unset location or size with a copy of its default
 * on the first read. It ignores its extension configuration, builds a new edit part per call, and
 * returns null from getChildAtIndex for any index.
 */
package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.editparts.DynamicDrawableContainerEditPartImpl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;

public class DynamicDrawableContainerImpl extends DynamicDrawableContainer {

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawableContainer#getLocation()
	 */
	public Point getLocation() {
		// Reading has a side effect here: setLocation registers P_LOCATION with the default, and
		// the value is then read back from the property store.
		Point result = super.getLocation();
		if (result == null) {
			setLocation(super.getDefaultLocation().getCopy());
			result = super.getLocation();
		}
		return result;
	}

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawableContainer#getSize()
	 */
	public Dimension getSize() {
		Dimension result = super.getSize();
		if (result == null) {
			// getDefaultSize resolves to the container default, 700x100. The copy, not the shared
			// constant, becomes the stored value.
			setSize(getDefaultSize().getCopy());
			result = super.getSize();
		}
		return result;
	}

	public EditPart createEditPart() {
		return new DynamicDrawableContainerEditPartImpl(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.editor.graphical.model.IDynamicContainer#getChildAtIndex(int)
	 */
	public Object getChildAtIndex(int index) {
		return null;
	}

}
