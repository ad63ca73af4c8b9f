/*
 * Base for all model nodes: holds the parent container and forwards property storage, defaults,
 * descriptors and change listeners to a GenericPropertyView created on first use. Subclasses store
 * attributes such as location and size through these delegating methods, and fire their own events
 * through firePropertyChange.
 */
package com.ibm.voicetools.editor.graphical.model;

import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;

import java.beans.PropertyChangeListener;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public abstract class DynamicModel implements IDynamicModel {

	protected GenericPropertyView propertiesManager;

	protected IDynamicContainer parent = null;

	/**
	 * Returns early when the parent is unchanged; otherwise the new parent is stored before the
	 * old one is told to remove this model. The instanceof test also skips the removal when there
	 * was no previous parent.
	 */
	public void setParent(IDynamicContainer container) {
		if (parent == container)
			return;
		IDynamicContainer oldParent = parent;
		parent = container;
		if (oldParent instanceof IDynamicContainer)
			oldParent.removeChild(this);
	}

	public IDynamicContainer getParent() {
		return parent;
	}


	/**
	 * Created lazily, so every delegating method below works without a separate setup call.
	 */
	public GenericPropertyView getPropertiesManager(){
		if (propertiesManager == null)
			propertiesManager = new GenericPropertyView();
		return propertiesManager;
	}

 	public boolean isPropertySet(String id) {
		return getPropertiesManager().isPropertySet(id);
	}
	
	/**
	 * The flag chooses between the manager's notifying setter and its setter that does not
	 * propagate.
	 */
	public void setPropertyValue(String id, Object value, boolean fireNotification) {
		if (fireNotification)
			getPropertiesManager().setPropertyValue(id, value);
		else
			getPropertiesManager().setPropertyValueDontPropagate(id, value);
	}

	public Object getPropertyValue(String id) {
		return getPropertiesManager().getPropertyValue(id);
	}
	
	public void addProperty(IPropertyDescriptor pd, Object value, Object defaultValue){
		getPropertiesManager().addProperty(value, defaultValue, pd);
	}

	/**
	 * Wraps the id and label in a text descriptor before registering the value and default.
	 */
	public void addProperty(String id, Object value, Object defaultValue, String label) {
		TextPropertyDescriptor pd = new TextPropertyDescriptor(id, label);
		getPropertiesManager().addProperty(value, defaultValue, pd);
	}
	
	public void addPropertyDontPropagate(String id, Object value, Object defaultValue, String label) {
		TextPropertyDescriptor pd = new TextPropertyDescriptor(id, label);
		getPropertiesManager().addPropertyDontPropagate(value, defaultValue, pd);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener list){
		getPropertiesManager().addPropertyChangeListener(list);
	}
	
	public void firePropertyChange(java.lang.String propertyName, java.lang.Object oldValue, java.lang.Object newValue){
		getPropertiesManager().firePropertyChange(propertyName, oldValue, newValue);
	}

	public void removeProperty(Object id){
		getPropertiesManager().removeProperty(id);
	}

	public void removePropertyChangeListener(PropertyChangeListener list){
		getPropertiesManager().removePropertyChangeListener(list);
	}

	public void resetPropertyValue(Object id){
		getPropertiesManager().resetPropertyValue(id);
	}

	public void copyPropertiesFrom(DynamicModel model) {
		getPropertiesManager().copyPropertiesFrom(model.getPropertiesManager());
	}


	/**
	 * Copies only property values; the parent reference is left unchanged.
	 */
	public void copyAllFrom(DynamicModel model) {
		copyPropertiesFrom(model);
	}
}
