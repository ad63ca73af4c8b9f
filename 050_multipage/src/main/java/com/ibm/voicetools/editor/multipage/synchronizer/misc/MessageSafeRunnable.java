/*
 * Abstract JFace SafeRunnable that carries an IChangeMessage, so subclasses' run code can read the
 * message while SafeRunnable handles any exception it throws.
 */
package com.ibm.voicetools.editor.multipage.synchronizer.misc;

import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;

import org.eclipse.jface.util.SafeRunnable;

public abstract class MessageSafeRunnable extends SafeRunnable {

	/**
	 * Subclasses read this directly; the setter can replace it after construction.
	 */
	protected IChangeMessage changeMessage;
	
	public MessageSafeRunnable(IChangeMessage changeMessage) {
		super();
		this.changeMessage = changeMessage;
	}
	/**
	 * SafeRunnable reports text as its error message if run throws.
	 */
	public MessageSafeRunnable(String text, IChangeMessage changeMessage) {
		super(text);
		this.changeMessage = changeMessage;
	}
	public void setChangeMessage(IChangeMessage message) { changeMessage = message; }
	public IChangeMessage getChangeMessage() { return changeMessage; }
}
