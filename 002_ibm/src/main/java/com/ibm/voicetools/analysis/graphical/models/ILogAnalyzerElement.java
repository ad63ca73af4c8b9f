/*
 * Contract shared by the log analyzer's diagram elements. It adds a text with a default, stretch
 * flags for layout, and a property store with change listeners on top of IDynamicModel. The
 * abstract element classes implement the text methods over this store under the ID_TEXT key.
 */
package com.ibm.voicetools.analysis.graphical.models;

import com.ibm.voicetools.editor.graphical.model.IDynamicModel;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;

import java.beans.PropertyChangeListener;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public interface ILogAnalyzerElement extends IDynamicModel
{
	static public final String ID_TEXT = "text";

	public String getText();
	public void setText(String aNewText);
	public String getDefaultText();
	boolean strechesHorizontally();
	boolean strechesVertically();

	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);
	void firePropertyChange(String aPropertyName, Object oldValue, Object newValue);
	Object getPropertyValue(String id);
	boolean isPropertySet(String id);

	void setPropertyValue(String propertyName, Object value, boolean propagateValue);
	GenericPropertyView getPropertiesManager();
	void addProperty(IPropertyDescriptor descriptor, Object defaultValue, Object internalValue);
	/**
	 * The shown callers pass the new value as defaultValue and the default text as internalValue.
	 */
	void addProperty(String id, Object defaultValue, Object internalValue, String displayName);
	void addPropertyDontPropagate(String id, Object defaultValue, Object internalValue, String displayName);
	void resetPropertyValue(Object id);
	void removeProperty(Object id);
}
