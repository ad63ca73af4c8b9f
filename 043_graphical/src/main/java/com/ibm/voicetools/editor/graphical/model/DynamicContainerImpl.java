/*
 * Concrete container that ignores its extension configuration data and builds a fresh
 * DynamicContainerEditPartImpl on each createEditPart call.
 */
package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.editparts.DynamicContainerEditPartImpl;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.EditPart;

public class DynamicContainerImpl extends DynamicContainer {

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		;
	}

	public EditPart createEditPart() {
		return new DynamicContainerEditPartImpl(this);
	}

	/**
	 * Overload taking an int, separate from getIndexOfChild(Object); returns null for any index.
	 */
	public Object getIndexOfChild(int index) {
		return null;
	}
}
