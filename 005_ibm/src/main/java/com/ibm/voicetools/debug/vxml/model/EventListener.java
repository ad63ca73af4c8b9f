/*
 * Writes a trace line for each debug event the Eclipse debug plugin delivers. start registers this
 * listener with DebugPlugin and stop removes it; between the two, handleDebugEvents receives the
 * batches. Each line joins a short label for the event source with kind and detail texts looked up
 * in two maps. Both maps are built once in the constructor and are only read afterwards.
 */
package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;

import java.util.HashMap;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;

public class EventListener implements IDebugEventSetListener {
	
	// event data maps
	HashMap fEventKindMap		= null;
	/**
	 * Both maps are keyed by the boxed int constants of DebugEvent and hold the text appended to
	 * the trace line.
	 */
	HashMap fEventDetailMap    = null;
	
	public EventListener() {
		super();
		fEventKindMap = createEventKindMap();
		fEventDetailMap = createEventDetailMap();		
	}

	public void start() {
		DebugPlugin.getDefault().addDebugEventListener(this);
	}
	
	public void stop() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	public void handleDebugEvents(DebugEvent[] events) {
		// One trace line is written per event in the batch, in delivery order.
		for (int i = 0; i < events.length; i++) {
			StringBuffer id = new StringBuffer();
			Object source = events[i].getSource();
			// The first matching instanceof check wins; a source of any other type is labelled by
			// its class's toString, e.g. "class java.lang.String".
			if (source instanceof VoiceXMLStackFrame) {
				id.append("VoiceXMLStackFrame");
			} else if (source instanceof ECMAScriptVariable) {
				id.append("ECMAScriptVariable");
			} else if (source instanceof ECMAScriptValue) {
				id.append("ECMAScriptValue");
			} else if (source instanceof IVoiceXMLBreakpoint) {
				id.append("IVoiceXMLBreakpoint");
			} else if (source instanceof VoiceXMLDebugTarget) {
				id.append("VoiceXMLDebugTarget");
			} else if (source instanceof VoiceXMLThread) {
				id.append("VoiceXMLThread");
			} else {
				id.append(source.getClass().toString());
			}
			// A kind or detail missing from its map yields null, and string concatenation then
			// prints "null" in its place.
			VoiceXMLDebugModelPlugin.debugMsg("**** " + id.toString() + getEventKind(events[i]) + getEventDetail(events[i]));
		}		
	}
	
	private HashMap createEventKindMap()
	{
		HashMap ekMap = new HashMap(6);
		ekMap.put(new Integer(DebugEvent.CHANGE),	" KIND(CHANGE)");
		ekMap.put(new Integer(DebugEvent.CREATE),		" KIND(CREATE)");
		ekMap.put(new Integer(DebugEvent.RESUME),       " KIND(RESUME)");
		ekMap.put(new Integer(DebugEvent.SUSPEND),      " KIND(SUSPEND)");
		ekMap.put(new Integer(DebugEvent.TERMINATE),    " KIND(TERMINATE)");
		ekMap.put(new Integer(DebugEvent.UNSPECIFIED),  " KIND(UNSPECIFIED)");	
		return ekMap;
	}
	private HashMap createEventDetailMap()
	{
		HashMap edMap = new HashMap(10);
		edMap.put(new Integer(DebugEvent.CHANGE),		            " DETAIL(CHANGE)");
		edMap.put(new Integer(DebugEvent.CLIENT_REQUEST),		            " DETAIL(CLIENT_REQUEST)");
		edMap.put(new Integer(DebugEvent.CONTENT),		      	            " DETAIL(CONTENT)");
		edMap.put(new Integer(DebugEvent.EVALUATION),		                " DETAIL(EVALUATION)");
		edMap.put(new Integer(DebugEvent.EVALUATION_IMPLICIT),		        " DETAIL(EVALUATION_IMPLICIT)");
        edMap.put(new Integer(DebugEvent.STATE),		                    " DETAIL(STATE)");
        edMap.put(new Integer(DebugEvent.STEP_END),		                    " DETAIL(STEP_END)");
		edMap.put(new Integer(DebugEvent.STEP_INTO),		                " DETAIL(STEP_INTO)");
        edMap.put(new Integer(DebugEvent.STEP_OVER),		                " DETAIL(STEP_OVER)");
        edMap.put(new Integer(DebugEvent.STEP_RETURN),		                " DETAIL(STEP_RETURN)");
		return edMap;
	}	

	/**
	 * Returns the event kind as a string, if known
	 */
	private String getEventKind(DebugEvent event) {
		// Integer compares by value, so a freshly boxed key finds the entry stored in
		// createEventKindMap.
		Integer kind = new Integer(event.getKind());
		return (String) fEventKindMap.get(kind);
	}

	private String getEventDetail(DebugEvent event) {
		Integer kind = new Integer(event.getDetail());
		return (String) fEventDetailMap.get(kind);
	}	
}
