/*
 * Base for the VoiceXML debug model elements: it stores the VoiceXMLDebugTarget an element belongs
 * to, answers IDebugElement queries from that target, and wraps DebugPlugin event firing and
 * DebugException creation. Every method first writes a trace line through debugMsg, prefixed with
 * sClassName, so a subclass that calls setClassName gets its own name in the trace. All the event
 * helpers send their event through fireEvent.
 */
package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;

public abstract class VoiceXMLDebugElement extends PlatformObject implements IDebugElement {
	
	/**
	 * The debug target of this element
	 */
	private VoiceXMLDebugTarget fDebugTarget;
	/**
	 * Prefix for the trace messages; subclasses replace it through setClassName, and until then
	 * traces show this base name.
	 */
	private String sClassName = "VoiceXMLDebugElement";
	
	/**
	 * Log the given exception src.
	 */
	protected void logError(Exception e) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".logError");	
		VoiceXMLDebugModelPlugin.log(e);
	}
	
	/**
	 * Creates an element belonging to the given debug target.
	 */
	public VoiceXMLDebugElement(VoiceXMLDebugTarget debugTarget) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugElement.VoiceXMLDebugElement");	
		setDebugTarget(debugTarget); 
	}
	
	/**
	 * Allows adaptation to a debug element 
	 */
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getAdapter");	
		// A request for IDebugElement returns this element itself; any other adapter type goes to
		// PlatformObject's lookup.
		if (adapter == IDebugElement.class) 
			return this;
		return super.getAdapter(adapter);
	}
	
	/**
	 * @see IDebugElement#getModelIdentifier()
	 */
	public String getModelIdentifier() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getModelIdentifier");	
		return VoiceXMLDebugModelPlugin.getUniqueIdentifier();
	}

	/**
	 * Convenience method 
	 */
	protected void fireCreationEvent() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireCreationEvent");	
		fireEvent(new DebugEvent(this, DebugEvent.CREATE));
	}

	protected void fireEvent(DebugEvent event) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireEvent");	
		// Each event is wrapped in a one-element array, so listeners receive every event as a
		// separate set rather than batched with others.
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });
	}

	/**
	 * Convenience method
	 */	
	public void fireResumeEvent(int detail) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireResumeEvent");	
		fireEvent(new DebugEvent(this, DebugEvent.RESUME , detail));
	}
	
	public void fireSuspendEvent(int detail) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireSuspendEvent");	
		fireEvent(new DebugEvent(this, DebugEvent.SUSPEND , detail));
	}
	
	protected void fireTerminateEvent() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireTerminateEvent");	
		fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
	}
	
	public void fireChangeEvent(int detail) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".fireChangeEvent");	
		fireEvent(new DebugEvent(this, DebugEvent.CHANGE, detail));
	}
	
	protected void throwDebugException(String message,int code, Throwable cause ) throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".throwDebugException");	
		
	      // This method never returns normally; the status carries this model's plug-in identifier
	      // plus the caller's code, message and cause, so callers can treat a call as the end of
	      // their path.
	      throw new DebugException(
	              new Status(
	              IStatus.ERROR,
	              VoiceXMLDebugModelPlugin.getUniqueIdentifier(),
	              code, 
	              message, 
	              cause));		
	}
	
	public void internalError(RuntimeException e) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".internalError");	
		// Rethrows the same runtime exception unchanged after tracing, so the caller's stack and
		// type are kept.
		throw e;
	}
	protected void internalError(String message) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".internalError");	
		// Unlike the overload above, this one does not throw: it only logs a DebugException with
		// code 5013 and the message, then returns.
		logError(new DebugException(
			new Status(
				IStatus.ERROR,
				VoiceXMLDebugModelPlugin.getUniqueIdentifier(),
				5013,
				message, null))
		);
	}

	/**
	 * @see IDebugElement#getDebugTarget()
	 */
	public IDebugTarget getDebugTarget() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getDebugTarget");	
		return fDebugTarget;
	}
 	/*
   * Similar to getDebugTarget but returns the VoiceXMLDebugTarget
   * Useful to make the code more clear, that way someone doesn't need to
   * cast the IDebugTarget as VoiceXMLDebugTarget
   */
	public VoiceXMLDebugTarget getVoiceXMLDebugTarget(){
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getVoiceXMLDebugTarget");	
		// Returns the same field as getDebugTarget, typed as VoiceXMLDebugTarget so callers need
		// no cast.
		return fDebugTarget;
	}
	
	/**
	 * @see IDebugElement#getLaunch()
	 */
	public ILaunch getLaunch() {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".getLaunch");	
		// The launch comes from the target, so a target must have been set before this is called.
		return getDebugTarget().getLaunch();
	}
	
	/**
	 * Set the debug target for this element.
	 */
	protected void setDebugTarget(VoiceXMLDebugTarget target) {
		VoiceXMLDebugModelPlugin.debugMsg(sClassName + ".setDebugTarget");	
		fDebugTarget= target;
	}
 
 	protected void setClassName(String className)
	{
		VoiceXMLDebugModelPlugin.debugMsg(className + ".setDebugTarget");	
		// Changes the prefix for every later trace message from this element.
		sClassName = className;
	}
}
