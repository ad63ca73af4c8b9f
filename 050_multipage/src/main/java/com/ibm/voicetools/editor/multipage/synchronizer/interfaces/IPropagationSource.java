/*
 * Declares a sender of change messages: it keeps the manager it fires through, can be switched on
 * and off, and is initialized with the object it keeps synchronized.
 */
package com.ibm.voicetools.editor.multipage.synchronizer.interfaces;

/**
 * Not required unless synchronization is wanted
 */
public interface IPropagationSource {
	public String getMessageSourceId();
	public void setPropagationManager(IChangePropagationManager cManager);
	public IChangePropagationManager getPropagationManager();
	public void firePropagationMessage(IChangeMessage cChangeMessage);
	public void init(Object object2BSynchronized);
	public void sendMessageTo(IChangeMessage cChangeMessage, IPropagationListener cSentTo);
	public void setPropagationON();
	public void setPropagationOFF();
	public boolean isPropagationON();
}
