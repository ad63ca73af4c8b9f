package com.ibm.voicetools.editor.graphical.propertyviews;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Holds the properties of a model or an edit part: their descriptors (in the order they were
 * added), values and defaults. It is the property source the property sheet shows, and it tells
 * its listeners of each change, naming itself as the event's source.
 */
public class GenericPropertyView implements IPropertySource {

	protected Map descriptors = new LinkedHashMap();
	protected Map values = new HashMap();
	protected Map defaults = new HashMap();
	protected PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	/**
	 * Adds the property described by pd with its value and default, and tells the listeners.
	 */
	public void addProperty(Object value, Object defaultValue, IPropertyDescriptor pd) {
		Object old = values.get(pd.getId());
		addPropertyDontPropagate(value, defaultValue, pd);
		firePropertyChange(pd.getId().toString(), old, value);
	}

	/**
	 * Adds the property described by pd with its value and default; the listeners are not told.
	 */
	public void addPropertyDontPropagate(Object value, Object defaultValue, IPropertyDescriptor pd) {
		descriptors.put(pd.getId(), pd);
		values.put(pd.getId(), value);
		defaults.put(pd.getId(), defaultValue);
	}

	public void removeProperty(Object id) {
		descriptors.remove(id);
		values.remove(id);
		defaults.remove(id);
	}

	public Set getExistingPropertiesIDs() {
		return descriptors.keySet();
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return (IPropertyDescriptor[]) descriptors.values().toArray(new IPropertyDescriptor[descriptors.size()]);
	}

	public Object getPropertyValue(Object id) {
		return values.get(id);
	}

	/**
	 * A property is set when its value differs from its default.
	 */
	public boolean isPropertySet(Object id) {
		Object value = values.get(id);
		Object defaultValue = defaults.get(id);
		return value == null ? defaultValue != null : !value.equals(defaultValue);
	}

	public void resetPropertyValue(Object id) {
		if (descriptors.containsKey(id))
			setPropertyValue(id, defaults.get(id));
	}

	/**
	 * Sets the value and tells the listeners when it changed (the property sheet's edits come
	 * here).
	 */
	public void setPropertyValue(Object id, Object value) {
		Object old = values.put(id, value);
		firePropertyChange(id.toString(), old, value);
	}

	/**
	 * Sets the value without telling the listeners.
	 */
	public void setPropertyValueDontPropagate(Object id, Object value) {
		values.put(id, value);
	}

	/**
	 * Takes over the descriptors, values and defaults of the other view.
	 */
	public void copyPropertiesFrom(GenericPropertyView other) {
		for (Iterator i = other.descriptors.values().iterator(); i.hasNext();) {
			IPropertyDescriptor pd = (IPropertyDescriptor) i.next();
			addPropertyDontPropagate(other.values.get(pd.getId()), other.defaults.get(pd.getId()), pd);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}
}
