/*
 * Common interface for grammar models. It exposes property-change listeners and the property
 * operations of the underlying dynamic model, so that grammar code can read, add, set, reset and
 * remove properties by id. setPropertyValue takes an extra changeName flag, which
 * GrammarElement.setText passes as true when it updates the text.
 */
package com.ibm.voicetools.grammar.graphical.model;

import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;

import java.beans.PropertyChangeListener;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The main model interface for grammar models
 * 
 */

public interface IGrammarModel extends IDynamicModel {
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#addPropertyChangeListener(PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener l);

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#removePropertyChangeListener(PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener l);

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#firePropertyChange(String, Object, Object)
	 */
	public void firePropertyChange(String prop, Object old, Object newValue);

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#getPropertyValue(Object)
	 */
	public Object getPropertyValue(String propertyID);

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#isPropertySet(Object)
	 */
	public boolean isPropertySet(String propertyID);

	/**
	 * Method setPropertyValue.
	 * @param name
	 * @param value
	 * @param changeName
	 */
	public void setPropertyValue(String name, Object value, boolean changeName);
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#getPropertiesManager()
	 */
	public GenericPropertyView getPropertiesManager();
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#addProperty(IPropertyDescriptor, Object, Object)
	 */
	public void addProperty(IPropertyDescriptor element, Object value, Object oldVal);

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#addProperty(Object, Object, Object, String)
	 */
	public void addProperty(String id, Object value, Object oldVal, String description);
	
	/**
	 * The shown containers and elements call this instead of addProperty when a default location
	 * or size is registered the first time it is read.
	 */
	public void addPropertyDontPropagate(String id, Object value, Object oldVal, String description);
	
	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object key);

	/**
	 * @see com.ibm.voicetools.editor.graphical.model.DynamicModel#removeProperty(Object)
	 */
	public void removeProperty(Object key);
}
