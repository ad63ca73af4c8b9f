/*
 * Keeps propagation listeners in a list in registration order and forwards change messages either
 * to all of them except the sender or to one listener picked by identity; a listener added twice
 * gets each broadcast twice.
 */
package com.ibm.voicetools.editor.multipage.synchronizer.manager;

import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;

import java.util.ArrayList;
import java.util.List;

public class ChangePropagationManager implements IChangePropagationManager {
	protected List propagationListeners;
	
	public ChangePropagationManager() {
		super();
		propagationListeners = new ArrayList();
	}

	
	public void addPropagationListener(IPropagationListener cPropagationListener) {
		propagationListeners.add(cPropagationListener);
	}
	/**
	 * Null entries are skipped, and a listener is passed over only when it is a propagation source
	 * and is the very object returned by getSource; with a null source every listener gets the
	 * message.
	 */
	public void firePropagationMessage(IChangeMessage cChangeMessage) {
		   for (Object current : propagationListeners) {
			   if ( current != null ) {
				   // do not send the message back to its own source
				   if ( !(current instanceof IPropagationSource) ||
					   current != cChangeMessage.getSource() ) {
				       ((IPropagationListener)current).changeOccurred(cChangeMessage);
				   }
			   }
		   }
	}

	
	public void removePropagationListener(IPropagationListener cPropagationListener) {
		// List.remove drops only the first entry equal to the argument, so a listener added twice
		// stays registered once.
		propagationListeners.remove(cPropagationListener);
	}
	
	
	/**
	 * Calls changeOccurred on each entry identical to cSentTo and returns true if there was at
	 * least one; an unregistered listener gets nothing and false is returned.
	 */
	public boolean sentMessageTo(IChangeMessage cChangeMessage, IPropagationListener cSentTo) {
		boolean retVal = false;
		
		   for (Object current : propagationListeners) {
			   if ( current != null ) {
				   if ( (current == cSentTo) ) {
				       ((IPropagationListener)current).changeOccurred(cChangeMessage);
					   retVal = true;
				   }
			   }
		   }
		return retVal;
	}


}
