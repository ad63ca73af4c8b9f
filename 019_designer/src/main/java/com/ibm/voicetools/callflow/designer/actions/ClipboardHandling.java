package com.ibm.voicetools.callflow.designer.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.gef.ui.actions.Clipboard;

/**
 * Enables a cooperating class to monitor setContents(Object) calls for
 * cut, copy and paste using the default Clipboard
 */
public class ClipboardHandling extends Clipboard {
	
	/**
	 * Property name of the event fired on every setContents call.
	 */
	public static final String CONTENTS_SET_EVENT = "ContentsSet"; //$NON-NLS-1$
	
 	/**
 	 * Instance of the Clipboard
 	 */
 	protected static Clipboard _instance = new ClipboardHandling();
 	
 	/**
         * Listeners notified of content changes
         */
        private PropertyChangeSupport listeners =  new PropertyChangeSupport(this); 
        /**
         * Prevent multiple instances
         */
        private ClipboardHandling() {}
	/**
	 * Return the default Clipboard (singleton)
	 */
	
	public static Clipboard getDefault() {
		return _instance;
	}
	
	
	/**
	 * Adds the given listener as one listening to Clipboard changes.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}
	
	/**
	 * Removes the given listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
	
	/**
	 * Notify any listeners that contents to the clipboard made.
	 * Fired regardless of new content.
	 */
	protected void fireContentsSet() {
		// The old value is always null, so PropertyChangeSupport fires even when the same contents
		// are set again.
		PropertyChangeEvent event = new PropertyChangeEvent(this, CONTENTS_SET_EVENT, null, getContents());
		listeners.firePropertyChange(event);
	}
	
	/**
	 * Store the given Object in this Clipboard and notify the listeners.
	 * The Object will be returned upon calling {@link #getContents()}.
	 * @param template an Object which is to be stored.
	 */
	public void setContents(Object template) {
		// Contents are stored before firing, so listeners calling getContents see the new value.
		super.setContents(template);
		fireContentsSet();
	}
        
}
