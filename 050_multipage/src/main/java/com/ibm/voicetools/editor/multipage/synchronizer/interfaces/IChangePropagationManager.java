/*
 * Declares a hub that keeps propagation listeners, broadcasts change messages to them, and
 * delivers a message to one chosen listener.
 */
package com.ibm.voicetools.editor.multipage.synchronizer.interfaces;

public interface IChangePropagationManager {

	public void addPropagationListener(IPropagationListener cPropagationListener);
	public void firePropagationMessage(IChangeMessage cChangeMessage);
	public void removePropagationListener(IPropagationListener cPropagationListener);
	public boolean sentMessageTo(IChangeMessage cChangeMessage, IPropagationListener cSentTo);

}
