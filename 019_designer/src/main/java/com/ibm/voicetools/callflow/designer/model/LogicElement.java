/*
 * Defines the base model element of the call flow designer, which exposes itself to the Eclipse
 * properties view and sends changes to registered listeners through one PropertyChangeSupport.
 * Subclasses report edits with firePropertyChange or fireStructureChange, and listeners attach
 * with addPropertyChangeListener. The listener support is transient and is rebuilt in readObject,
 * so serialized elements carry no listeners. The property source methods describe a single
 * read-only "object" entry and otherwise do nothing, so subclasses override them, along with
 * persistentSave and update.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public
abstract class LogicElement implements IPropertySource, Cloneable, Serializable    {

    public static final String CHILDREN = "Children"; //$NON-NLS-1$
    public static final String INPUTS = "inputs"; //$NON-NLS-1$
    public static final String OUTPUTS = "outputs"; //$NON-NLS-1$
    static final long serialVersionUID = 1L;
    public static String ID_OBJECT = "object"; //$NON-NLS-1$
    /**
     * Shared by the add, remove and fire methods; it is not serialized and is recreated in
     * readObject.
     */
    protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
     */
    public Object getEditableValue() {
        // The element is its own editable value, so property view edits are applied to this
        // instance.
        return this;
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        return new IPropertyDescriptor[] {
            new PropertyDescriptor(ID_OBJECT, CallFlowResourceHandler.getString("Properties.Object")), //$NON-NLS-1$
        };
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
     */
    public boolean isPropertySet(Object id) {
        // The cast selects the package-private String overload below, which always answers true; a
        // non-String id throws ClassCastException.
        return isPropertySet((String)id);
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
     */
    public void setPropertyValue(Object id, Object value) {
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     */
    public Object getPropertyValue(Object id) {
        // The object entry shows a fixed localized string rather than any field of the element;
        // every other id yields null.
        if (id.equals(ID_OBJECT))
            return CallFlowResourceHandler.getString("Properties.Connector"); //$NON-NLS-1$
        return null;
    }

    /**
     * Adds the given listener for property changes. Allows for these listeners
     * to react to changes made on this model element, such as location or size.
     * 
     * @param listener
     *            The listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    
    public String persistentSave(int runCount)
    {
        // The base element contributes no saved text; subclasses override this and use runCount to
        // detect a repeated save within one pass.
        return ""; //$NON-NLS-1$
    }

    /**
     * Removes the given listener from the list.
     * 
     * @param listener
     *            The listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
     */
    public void resetPropertyValue(Object id) {
    }
    
    public void update()
    {
    }

    /**
     * PropertyChangeSupport skips the event when old and new are both non-null and equal, so
     * callers that pass null as the old value always notify.
     */
    protected void firePropertyChange(String prop, Object old, Object newValue) {
        listeners.firePropertyChange(prop, old, newValue);
    }

    protected void fireStructureChange(final String prop, final Object child) {
        // Passing null as the old value makes the event fire every time, even when the same child
        // is reported twice.
        listeners.firePropertyChange(prop, null, child);
    }

    final boolean isPropertySet(String id) {
        return true;
    }

    final void setPropertyValue(String id, Object value) {
    }

    final Object getPropertyValue(String id) {
        return null;
    }

    final void resetPropertyValue(String id) {
    }
 
    
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
     // defaultReadObject leaves the transient listeners field null, so a new empty support object
     // is created here; without it every add, remove or fire call would throw.
     listeners= new PropertyChangeSupport(this);

    }
}
