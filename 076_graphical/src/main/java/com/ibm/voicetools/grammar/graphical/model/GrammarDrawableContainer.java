package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.DynamicDrawableContainer;
import com.ibm.voicetools.grammar.graphical.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * GrammarDrawableContainer is a generic container implementation.
 *
 */

public abstract class GrammarDrawableContainer extends DynamicDrawableContainer implements IGrammarDrawableContainer {

	/**
	 * Initialization data is ignored.
	 */
	public void setInitializationData(IConfigurationElement cfig, String propertyName, Object data) throws CoreException {
		// A GrammarDrawableElement does not need its own properties therefore data will be ignored.
	}

	/**
	 * Fires a property change for the given event type with no old value.
	 */
	public void fireStructureChange(String eventType, Object parameter) {
		// The old value is always null, so listeners receive only the parameter as the new value.
		firePropertyChange(eventType, null, parameter);
	}
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#getLocation()
	 */
	public Point getLocation() {
		// With no stored location, a copy of the default is stored without propagation. Later
		// calls then return the stored value, and the default constant is never changed through
		// it.
		Point loc = super.getLocation();
		if (loc == null) {
			loc = getDefaultLocation().getCopy();
			// The existing property is updated if there is one. Otherwise it is registered with
			// the copy as both its value and its old value.
			if (isPropertySet("location")) { //$NON-NLS-1$
				getPropertiesManager().setPropertyValueDontPropagate("location", loc); //$NON-NLS-1$
			}
			else {
				addPropertyDontPropagate("location", //$NON-NLS-1$
										 loc,
										 loc,
										 Messages.getString("GrammarDrawableContainer.Property.Location")); //$NON-NLS-1$
			}
		}
		return loc;
	}
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicDrawable#getSize()
	 */
	public Dimension getSize() {
		Dimension size = super.getSize();
		if (size == null) {
			// Same lazy default as getLocation. A copy of the default size is stored without
			// propagation, so the shared default is never changed.
			size = getDefaultSize().getCopy();
			if (isPropertySet("size")) { //$NON-NLS-1$
				getPropertiesManager().setPropertyValueDontPropagate("size", size); //$NON-NLS-1$
			}
			else {
				addPropertyDontPropagate("size", //$NON-NLS-1$
										 size,
										 size,
										 Messages.getString("GrammarDrawableContainer.Property.Size")); //$NON-NLS-1$
			}
		}
		return size;
	}

}
