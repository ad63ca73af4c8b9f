package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.ECMAScriptVariable;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugElement;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;

/**
 * Line breakpoint whose state (line, source name, condition, variable watch) lives in marker
 * attributes, so it persists with the marker and is read back through ensureMarker.
 */
public class VoiceXMLLineBreakpoint extends VoiceXMLBreakpoint implements ILineBreakpoint, IVoiceXMLConditionBreakpoint, IVoiceXMLVariableBreakpoint {
	public static final String CONDITION = "com.ibm.voicetools.debug.vxml.model.attrib.condition";
	public static final String CONDITION_ENABLED = "com.ibm.voicetools.debug.vxml.model.attrib.conditionEnabled";
	public static final String EVALUATION_TYPE = "com.ibm.voicetools.debug.vxml.model.attrib.evalType";
	public static final String EVALUATION_RESULT = "com.ibm.voicetools.debug.vxml.model.attrib.evalResult";


	public static final String VARMOD_NAME = "com.ibm.voicetools.debug.vxml.model.attrib.varName";
	public static final String VARMOD_VALUE = "com.ibm.voicetools.debug.vxml.model.attrib.varValue";

	public static final String VARMOD_CONDITION_ENABLED = "com.ibm.voicetools.debug.vxml.model.attrib.varModConditionEnabled";

	public static final String VOICEXML_LINE_BREAKPOINT = "com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker";
	private ECMAScriptVariable watchVar = null;

	/**
	 * Default constructor is required for the breakpoint manager
	 * to re-create persisted breakpoints. After instantiating a breakpoint,
	 * the <code>setMarker(...)</code> method is called to restore
	 * this breakpoint's attributes.
	 */
	public VoiceXMLLineBreakpoint() throws DebugException {
	}

	/**
	 * Creates and returns a line breakpoint for the given
	 * VoiceXML file resource and line number. The line breakpoint is
	 * registered with the breakpoint manager only if requested.
	 *
	 * @param vxmlFile VoiceXML file resource
	 * @param sourceFile original source file
	 * @param lineNumber line number relative to the VoiceXML file
	 *
	 */
	public VoiceXMLLineBreakpoint(final IResource vxmlFile,
								  final String sourceFile,
								  final int lineNumber,
								  final int charStart,
								  final int charEnd,
								  int hitCount,
							      boolean register,
							      final Map attributes) throws DebugException {
		// The public constructor always uses the VoiceXML line breakpoint marker type; the
		// protected one lets other marker types be passed in.
		this(vxmlFile, sourceFile, lineNumber, charStart, charEnd, hitCount, register, attributes, VOICEXML_LINE_BREAKPOINT);
	}

	protected VoiceXMLLineBreakpoint(final IResource vxmlFile,
								  final String sourceFile,
								  final int lineNumber,
								  final int charStart,
								  final int charEnd,
								  final int hitCount,
							      final boolean register,
							      final Map attributes,
							      final String markerName) throws DebugException {

		// The marker is created and filled inside one workspace runnable, so its creation and
		// attribute updates are batched as a single workspace change.
		run(new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// create the marker
				setMarker(vxmlFile.createMarker(markerName));

				// The caller's map is modified in place, then applied to the new marker in one
				// setAttributes call.
				addLineBreakpointAttributes(attributes, getModelIdentifier(), true, lineNumber, charStart, charEnd);
				addSourceNameAndHitCount(attributes, sourceFile, hitCount);

				// since the marker has already been created, the following
				// does NOT create a new marker, it only adds attributes
				ensureMarker().setAttributes(attributes);

				// Set after the attributes because getMarkerMessage reads the condition and source
				// name back from the marker.
				setAttribute(IMarker.MESSAGE, getMarkerMessage(hitCount));

				// add to breakpoint manager if requested
				register(register);
				setExpired(false);
			}
		});
	}

	/**
	 * Returns -1 when the marker has no such attribute.
	 */
	public int getLineNumber() throws CoreException {
		return ensureMarker().getAttribute(IMarker.LINE_NUMBER, -1);
	}

	public int getCharStart() throws CoreException {
		return ensureMarker().getAttribute(IMarker.CHAR_START, -1);
	}

	public int getCharEnd() throws CoreException {
		return ensureMarker().getAttribute(IMarker.CHAR_END, -1);
	}

	/**
	 * Add ILineBreakpoint-specific attributes.
	 *
	 * @param map the Map to which to add the ILineBreakpoint-specific attributes
	 * @param id the breakpoint id
	 * @param enabled the enabled state
	 * @param lineNumber the line number
	 * @param charStart the char start
	 * @param charEnd the char end
	 */

	public void addLineBreakpointAttributes(Map map, String id, boolean enabled, int lineNumber, int charStart, int charEnd) {
		map.put(IBreakpoint.ID, id);
		map.put(IBreakpoint.ENABLED, new Boolean(enabled));
		map.put(IMarker.LINE_NUMBER, new Integer(lineNumber));
		map.put(IMarker.CHAR_START, new Integer(charStart));
		map.put(IMarker.CHAR_END, new Integer(charEnd));
	}

	public void addSourceNameAndHitCount(Map attributes, String sourceName, int hitCount) {
		attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", sourceName);

		// Hit count and expired flag are stored only for a positive count; zero or negative leaves
		// both absent.
		if (hitCount > 0) {
			attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.hitCount", new Integer(hitCount));
			attributes.put("com.ibm.voicetools.debug.vxml.model.attrib.expired", Boolean.FALSE);
		}
	}

	/* (non-Javadoc)
	 * Get the condition message to be displayed on the breakpoint
	 */
	public String getConditionMessage() throws CoreException {
		String condMsg = null;

		if (isConditionEnabled()) {
			String condition = getCondition();
			String evalResult = getEvaluationResult();
			// Evaluation type 1 shows only the condition; any other type shows the condition
			// together with the expected result.
			boolean evalForTrue = getEvaluationType() == 1;

			if(evalForTrue){//If we are stoping only if condition is true display just the condition
				condMsg = MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLConditionBreakpoint.markerMessage.conditionResultsTrue"), new String[] { condition });							
			}
			else //if we are stopping only when result is changed to evalResult 
				condMsg = MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLConditionBreakpoint.markerMessage.conditionResultsModified"), new String[] { condition, evalResult });			
		}

		return condMsg;
	}
	
	/* (non-Javadoc)
	 * Get the variable modification message to be displayed on the breakpoint
	 */
	public String getVarModConditionMessage() throws CoreException {
		String condMsg = null;
		
		if (isVarModConditionEnabled()) {
			condMsg = MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLVariableBreakpoint.markerMessage"), 
			 	new String[] { getVarName(), getVarValue() });
		}
		
		return condMsg;
	}
	
	protected String getMarkerMessage(boolean conditionEnabled, String condition, int hitCount) throws CoreException {
		// With no enabled condition, or a null one, the base message is used.
		if (!conditionEnabled || condition == null)
			return super.getMarkerMessage(hitCount);

		String fileName = getSourceFile();
		if (fileName == null)
			fileName = "";

		return fileName + MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLLineBreakpoint._[Condition__{0}]"), new String[] { condition });
	}

	protected String getMarkerMessage(int hitCount) throws CoreException {
		return getMarkerMessage(isConditionEnabled(), getCondition(), hitCount);
	}

	
	public boolean supportsCondition() {
		return true;
	}

	/**
	 * Returns true if this breakpoint has a condition
	 * @return boolean
	 */
	protected boolean hasCondition() {
		try {
			String c = getCondition();
			// Requires the enabled flag and a non-empty condition; a marker read failure counts as
			// no condition.
			return isConditionEnabled() && c != null && c.length() > 0;
		} catch (CoreException e) {
			return false;
		}
	}

	public String getEvaluationResult() throws CoreException {
		return ensureMarker().getAttribute(EVALUATION_RESULT, null);
	}

	public int getEvaluationType() throws CoreException {
		return ensureMarker().getAttribute(EVALUATION_TYPE, 0);
	}

	public String getCondition() throws CoreException {
		return ensureMarker().getAttribute(CONDITION, null);
	}

	public void setCondition(String condition) throws CoreException {
		// Blank conditions are stored as null, so they count as absent here and in hasCondition.
		if ((condition != null) && (condition.trim().length() == 0))
			condition = null;
		setAttributes(
			new String[] { CONDITION, IMarker.MESSAGE },
			new Object[] {
				condition,
				getMarkerMessage(isConditionEnabled(), condition, getHitCount())});
	}

	 public boolean isConditionEnabled() throws CoreException {
		return ensureMarker().getAttribute(CONDITION_ENABLED, false);
	}

    public void setConditionEnabled(boolean enabled) throws CoreException {
        // The message is built from the new flag, since the marker still holds the old value at
        // this point.
        setAttributes(
            new String[] { CONDITION_ENABLED, IMarker.MESSAGE },
            new Object[] { new Boolean(enabled),
                    getMarkerMessage(enabled, getCondition(), getHitCount())});
    }

	/**
	 * Returns true since this breakpoint supports variable modification conditions
	 * @return boolean
	 */
	public boolean supportsVarModCondition() {
		return true;
	}
	
	/**
	 * Returns true if this breakpoint has a variable modification condition
	 * @return boolean
	 */
	protected boolean hasVarModCondition() {
		try {
			String c = getVarName();
			return isVarModConditionEnabled() && c != null && c.length() > 0;
		} catch (CoreException e) {
			return false;
		}
	}
	
	public String getVarName() throws CoreException {
		return ensureMarker().getAttribute(VARMOD_NAME, null);
	}

	public String getVarValue() throws CoreException {
		return ensureMarker().getAttribute(VARMOD_VALUE, null);
	}

	/**
	 * Set the variable's name
	 */
	public void setVarName(String name) throws CoreException {
		if ((name != null) && (name.trim().length() == 0))
			name = null;
		setAttributes(
			new String[] { VARMOD_NAME, IMarker.MESSAGE },
			new Object[] {
				name,
				getMarkerMessage(isConditionEnabled(), getCondition(), getHitCount())});
	}

	 public boolean isVarModConditionEnabled() throws CoreException {
		return ensureMarker().getAttribute(VARMOD_CONDITION_ENABLED, false);
	}
	
    public void setVarModConditionEnabled(boolean enabled) throws CoreException {
        setAttributes(
            new String[] { VARMOD_CONDITION_ENABLED, IMarker.MESSAGE },
            new Object[] { new Boolean(enabled),
                    getMarkerMessage(isConditionEnabled(), getCondition(), getHitCount())});
    }

	
	public void cleanupForThreadTermination(VoiceXMLThread thread) {
		super.cleanupForThreadTermination(thread);

		try {
			// On thread end, variable-modification breakpoints and change-evaluated conditions
			// (type 0) are marked expired, and checkBreakpoint then rejects them.
			if(isVarModConditionEnabled() || (isConditionEnabled() && getEvaluationType() == 0))
				setExpired(true);
		} catch (Exception e) {
			// ignored
		}
	}
	
	

	/**
	 * Helper method to test if a breakpoint should be honored or not.
	 * @param thread	the thread being checked
	 * @param url		current executing URL of the stack frame
	 * @param lineNumber	current line number of the stack frame
	 * @return true if the breakpoint should be honored
	 */
	public boolean checkBreakpoint(	VoiceXMLThread thread,
											String url,
											int lineNumber) {

		// Starts true; only an unchanged watched value or an unmet condition clears it, so a path
		// that skips those checks suspends.
		boolean breakpointHit = true;

		// Reset on every check, so a watched variable's property goes back to 0 before the outcome
		// is known.
		setSuspended(false);		
		try {
			
			if(!isEnabled() || isExpired()){
				VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - BP NOT Enabled");	
				return false;
			}
					
			// check if same file
			String workspaceURL = null;
			// A URL that cannot be mapped to a workspace path, or maps to an empty one, never
			// matches.
			try{
				workspaceURL =  thread.getURLWorkspacePath(url);
				if(workspaceURL == null|| workspaceURL.length() == 0)
					return false;
				
			}			
			catch (Exception e){
				return false;
			}
			
			// The sourceName attribute defaults to "", so a breakpoint without it never matches a
			// non-empty workspace path; the comparison ignores case.
			final String sourceName = ensureMarker().getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.sourceName","");
			if(!sourceName.equalsIgnoreCase(workspaceURL)){
				VoiceXMLDebugModelPlugin.debugMsg("**** CheckBreakpoint - EXITING - Different source files");
				return false;
			}
			
			VoiceXMLDebugModelPlugin
					.debugMsg("**** CheckBreakpoint - StackFrame(line="+ lineNumber + ") Breakpoint(line=" + getLineNumber() + ")");
			// check if same line number
			if (getLineNumber() != lineNumber) {
				VoiceXMLDebugModelPlugin
						.debugMsg("**** CheckBreakpoint - EXITING - Line numbers do NOT match");			
				return false;
			}

			
			// handle variable-mod breakpoints first
			if(hasVarModCondition()) {
				String value = null;
				
				// A NullPointerException from the variable manager is treated as an unknown value,
				// which keeps the breakpoint hit.
				try {
					value = thread.getVarManager().variableToString(getVarName());
				}
				catch (NullPointerException e){
					value = null;
				}
				
				
				// Skips only while the variable still equals the recorded value; a differing or
				// unreadable value suspends.
				if(value != null && value.equals(getVarValue())) {					
					breakpointHit = false;
				}
			}
			else if (hasCondition()) {
				// Type 1 stops only when the expression yields "true"; any other type stops when
				// the result differs from the stored evaluation result.
				boolean evalForTrue = getEvaluationType() == 1;
				
				// call out and evaluate the condition
				String condition = getCondition();
				if (condition!= null) {
					String evalResult = ((VoiceXMLDebugElement)thread).getVoiceXMLDebugTarget().eval(condition);
					
					// A null result from eval leaves the breakpoint hit.
					if (evalResult != null) {
						if (evalForTrue) {
							if (!evalResult.equals("true")) {
								VoiceXMLDebugModelPlugin
										.debugMsg("**** CheckBreakpoint - EXITING - Condition met");
								breakpointHit = false;
							} 
						}
						else {
							if (evalResult.equals(getEvaluationResult())) {
								VoiceXMLDebugModelPlugin
										.debugMsg("**** CheckBreakpoint - EXITING - Condition met");		
								breakpointHit = false;
							}
						}
					
					}
				}
			}
				
			
			if(!breakpointHit){
				return false;
			}
			
			boolean delete = false;
			if(delete){
				setExpired(true);				
			}
	
				
		} catch (DebugException e) {
			// ignored (stays true)
		} catch (CoreException e) {
			// ignored
		}
			
		// A DebugException or CoreException raised after the enabled check falls through to here,
		// so a failed check suspends.
		return true;

	}	
	
	public static String getMarkerType() {
		return VOICEXML_LINE_BREAKPOINT;
	}
	
	public String getSourceFile() throws CoreException {
		return ensureMarker().getAttribute("com.ibm.voicetools.debug.vxml.model.attrib.sourceName", null);
	}

	public void setSuspended(boolean suspended) {
		super.setSuspended(suspended);
		
		// The watched variable's property is 1 while suspended and 0 otherwise; nothing happens
		// when no variable is watched.
		if(suspended) {
			if(watchVar != null)
				watchVar.setProperty(1);
		}
		else {
			if(watchVar != null)
				watchVar.setProperty(0);
		}
	}
}
