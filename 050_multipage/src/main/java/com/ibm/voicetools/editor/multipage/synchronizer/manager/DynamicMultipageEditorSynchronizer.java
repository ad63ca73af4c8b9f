/*
 * Joins an editor container with a change propagation hub: once the container has loaded its
 * editors, each loaded editor part that is a propagation source gets this object as its manager,
 * and each that is a listener is registered to receive messages. A message fired by one editor
 * then reaches every other listening editor but not its sender, while sentMessageTo delivers to
 * one chosen listener. Loading and wiring run once per instance, guarded by a flag.
 */
package com.ibm.voicetools.editor.multipage.synchronizer.manager;

import com.ibm.voicetools.editor.multipage.DynamicEditorContainer;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IDynamicEditorSynchronizer;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;

public class DynamicMultipageEditorSynchronizer extends DynamicEditorContainer implements IDynamicEditorSynchronizer {
	/**
	 * Filled by loadEditors and by direct addPropagationListener calls, so an editor added both
	 * ways is held twice.
	 */
	protected List propagationListeners;
	/**
	 * Set once loadEditors finishes its loop and never cleared here, so later loadEditors calls
	 * return at once.
	 */
	protected boolean editorsLoaded;
	/**
	 * Constructor for DynamicMultipageEditorSynchronizer.
	 */
	public DynamicMultipageEditorSynchronizer() {
		super();
		propagationListeners = new ArrayList();
		editorsLoaded = false;
	}
	/**
	 * Constructor for DynamicMultipageEditorSynchronizer with the given targetID.
	 * 
	 * @param targetID java.lang.String
	 */
	public DynamicMultipageEditorSynchronizer(String targetID) {
		super();
		this.targetID = targetID;
		propagationListeners = new ArrayList();
		editorsLoaded = false;
	}
	/**
	 * Add a cPropagationListener item to the group of propagationListeners
	 * that will receive the fired messages.
	 * 
	 * @param cPropagationListener com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener
	 */
	public void addPropagationListener(IPropagationListener cPropagationListener) {
		propagationListeners.add(cPropagationListener);
	}
	/**
	 * Pass along the propagation message to all listeners except
	 * the message's own source.
	 */
	public void firePropagationMessage(IChangeMessage cChangeMessage) {
		   for (Object current : propagationListeners) {
			   if ( current != null ) {
				   // Same rule as ChangePropagationManager: only the identical source object is
				   // skipped, and a null source skips no one.
				   if ( !(current instanceof IPropagationSource) ||
					   current != cChangeMessage.getSource() ) {
				       ((IPropagationListener)current).changeOccurred(cChangeMessage);
				   }
			   }
		   }
		
	}
	/**
	 * Load the editors and setup the listeners
	 */
	public void loadEditors() {
	   if ( editorsLoaded ) { return; }
	   // The container must fill its editor list first; only then can getEditors hand back the
	   // parts to wire.
	   super.loadEditors();
	   List loadedEditors = getEditors();
	   Object current2 = null;
	   
	   for (int j=0; j<loadedEditors.size(); j++) {
		   current2 = loadedEditors.get(j);
		   // Entries that are not IEditorPart instances are ignored, so only editor parts are
		   // wired in.
		   if ( current2 != null && current2 instanceof IEditorPart ) {
			   // A part can be both a source and a listener; it then fires through this object and
			   // hears the other parts, while firePropagationMessage keeps its own messages from
			   // coming back.
			   if ( current2 instanceof IPropagationSource ) {
				   ((IPropagationSource)current2).setPropagationManager(this);
			   }
			   if ( current2 instanceof IPropagationListener ) {
			       addPropagationListener((IPropagationListener)current2);
			   }
		   }
	   }
	   editorsLoaded = true;		
	}
	/**
	 * 
	 * @param cPropagationListener com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener
	 */
	public void removePropagationListener(IPropagationListener cPropagationListener) {
		// Removes only the first entry equal to the argument.
		propagationListeners.remove(cPropagationListener);
	}
	/**
	 * 
	 * @param cChangeMessage com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage
	 * @param cSentTo IPropagationListener
	 * @return boolean
	 */
	public boolean sentMessageTo(IChangeMessage cChangeMessage, IPropagationListener cSentTo) {
		boolean retVal = false;
		
		   for (Object current : propagationListeners) {
			   if ( current != null ) {
				   // Matches by identity and calls changeOccurred on each match; true is returned
				   // only if the listener was registered.
				   if ( (current == cSentTo) ) {
				       ((IPropagationListener)current).changeOccurred(cChangeMessage);
					   retVal = true;
				   }
			   }
		   }
		return retVal;
	}
}
