/*
 * Supplies a property source for an object known only by its name, with no properties: getters
 * give empty or null answers and setters do nothing.
 */
package com.ibm.voicetools.callflow.designer.model;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A generic ObjectPropertySource without properties, shown by its name.
 */
public class ObjectPropertySource implements IPropertySource {

	/**
	 * A single empty array shared by every instance, so no property is ever listed.
	 */
	protected static IPropertyDescriptor[] descriptors = new IPropertyDescriptor[0];

	private String objectName = null;

	public ObjectPropertySource(String name) {
		objectName = new String(name);
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void setPropertyValue(Object id, Object value) {
	}

	public Object getPropertyValue(Object id) {
		return null;
	}

	public void resetPropertyValue(Object id) {
	}

	public String toString() {
		// The name given to the constructor is the text shown for this object.
		return objectName;
	}
}
