package com.ibm.voicetools.debug.vxml.model;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * VoiceXML thread element
 */
public class VoiceXMLThread extends VoiceXMLDebugElement implements IThread {

	private List fStackFrames = Collections.EMPTY_LIST;
	
	private int runState;
	
	private int runState_backup;
	
	private boolean fSuspendPending= false;
	
	private VoiceXMLBreakpointManager bpMgr = null;
	
	private VoiceXMLVariableManager varMgr = null;
	
	VoiceXMLThread(VoiceXMLDebugTarget target) {
		super(target);
		bpMgr = new VoiceXMLBreakpointManager(this);
		varMgr = new VoiceXMLVariableManager(this);
		fSuspendPending = false;
		// A new thread starts running (204); it counts as neither suspended nor stepping until the
		// first suspend event.
		this.runState = 204; // running
	    this.setClassName(this.getClass().getName());
		fStackFrames = new ArrayList(2);
		// Fired last, so listeners reacting to creation find both managers and the frame list
		// already in place.
		fireCreationEvent();
	}
	
	/**
	 *  This is really "canGetStackFrames"
	 */
	public boolean isSuspended() {
		// runState 200 to 203 are the suspended states set by fireSuspendEvent: 202 step end, 201
		// breakpoint, 203 client request, 200 any other detail. The stepping states 205 to 207 are
		// not included.
		boolean ret = (runState == 200 ||
			            runState == 201 ||
			            runState == 202 ||
			            runState == 203);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.isSuspended()="+ret);
		return ret;
	}

	public IStackFrame[] getStackFrames() throws DebugException {
		// Frames are exposed while stepping too; a running thread has none.
		if (isSuspended() || isStepping()) {
			return (IStackFrame[]) fStackFrames.toArray(new IStackFrame[fStackFrames.size()]);
		}
		return new IStackFrame[0];
	}
	
	public boolean hasStackFrames() throws DebugException {
		return fStackFrames.size() > 0 && (isSuspended() || isStepping());
	}

	/**
	 *   VoiceXML does not have priority
	 *  @see org.eclipse.debug.core.model.IThread#getPriority()
	 */
	public int getPriority() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getPriority()");
		return 0;
	}

	public IStackFrame getTopStackFrame() throws DebugException {
		//for now return first item in list
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getTopStackFrame()");
		if ( fStackFrames.size()==0 )
			return null;
		
		// Index 0 is the top frame; updateStackFrames keeps the list in that order.
		return (IStackFrame)fStackFrames.get(0);
	}

	public String getName() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getName()");
		StringBuffer sb = new StringBuffer(VoiceXMLDebugModelMessages.getString("Voice_Thread_(_10"));
		// Suspended is tested before terminated, so the label follows that priority.
		if ( isSuspended() ) {
			sb.append(VoiceXMLDebugModelMessages.getString("Suspended_11"));
		} else if ( isTerminated() ) {
			sb.append(VoiceXMLDebugModelMessages.getString("Terminated_12"));
		} else {
			sb.append(VoiceXMLDebugModelMessages.getString("Running_13"));
		}
		sb.append(")");
		return sb.toString();
	}

	public IBreakpoint[] getBreakpoints() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getBreakpoints()");
		return (IBreakpoint[]) bpMgr.getSuspendedBreakpoints();
	}

	public boolean canResume() {
		boolean ret = isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canResume()"+ret);
		return ret;
	}

	public boolean canSuspend() {
		boolean ret = !isTerminated() && !isSuspended() ;
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canSuspend()"+ret);
		return ret;
	}

	public void resume() throws DebugException {
		System.out.println("Thread: resume()");
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.resume()");
	    bpMgr.clearSuspendedBreakpointList();
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
		fireChangeEvent(DebugEvent.STATE);
	}

	/*
	 *  Suspends are not asynchronous: set a flag that is
	 *  checked when we get a trace point.
	 */
	public void suspend() throws DebugException {
		System.out.println("Thread: suspend()");
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.suspend()");
	    // Only sets a flag; the suspend happens at the next trace point, in onTracePoint.
	    if (canSuspend()) {
	        fSuspendPending= true;
	    }
	}

	public boolean canStepInto() {		
		boolean ret = isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canStepInto()="+ret);
		return ret;
	}

	public boolean canStepOver() {		
		boolean ret = isSuspended();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canStepOver()="+ret);
		return ret;
	}

	public boolean canStepReturn() {		
		// Needs at least two frames: a frame to return from and one to return to.
		boolean ret = (isSuspended() && fStackFrames.size()>1);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canStepReturn()="+ret);
		return ret;
	}

	public boolean isStepping() {
		boolean ret = ( runState == 205 ||
			     runState == 206 ||
	             runState == 207 );
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.isStepping()="+ret);
		return ret;
	}
	
	public void stepInto() throws DebugException {
		System.out.println("Thread: stepInto()");
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.stepInto()");
	    bpMgr.clearSuspendedBreakpointList();
	    fireResumeEvent(DebugEvent.STEP_INTO);
	    fireChangeEvent(DebugEvent.STATE);
	}

	public void stepOver() throws DebugException {
		System.out.println("Thread: stepOver()");
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.stepOver()");
	    bpMgr.clearSuspendedBreakpointList();
		fireResumeEvent(DebugEvent.STEP_OVER);
		fireChangeEvent(DebugEvent.STATE);
	}

	public void stepReturn() throws DebugException {
		System.out.println("Thread: stepReturn()");
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.stepReturn()");
		if ( !canStepReturn() ) 
			return;
	    bpMgr.clearSuspendedBreakpointList();
		fireResumeEvent(DebugEvent.STEP_RETURN);
		fireChangeEvent(DebugEvent.STATE);
	}

	public boolean canTerminate() {
		boolean ret = !isTerminated();
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.canTerminate()="+ret);
		return ret;
	}

	public boolean isTerminated() {
		boolean ret = (runState == 209);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.isTerminated()="+ret);
		return ret;
	}

	public void terminate() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.terminate()");
		synchronized (this) {
			
			// A call that can be ended is ended through the target; only otherwise is this thread
			// disposed, asynchronously.
			if (this.getVoiceXMLDebugTarget().canTerminateCall()) {
					this.getVoiceXMLDebugTarget().terminateCall();
			} else if (canTerminate() ) {
	
				// Terminate operations execute in another thread so we do not
				// block the terminate display thread.
				DebugPlugin.getDefault().asyncExec(new Runnable() {
					public void run() {
						try {
							dispose(); // Dispose fires the terminate event when done.
							
						} catch (DebugException e) {
							e.printStackTrace();
						}
				
					}
				});
			}
		}
	}
	
	public void dispose() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLThread.dispose()");
		// Guarded so a second call does nothing: fireTerminateEvent sets runState to 209, which
		// makes isTerminated() true.
		if (!(isTerminated())) {
			if (bpMgr != null) {
				bpMgr.clearSuspendedBreakpointList();  // To clean up VXML Break Point Manager
				bpMgr.dispose();
				bpMgr = null;
			}
			fStackFrames.clear();          // Clear the StackFrame List

			fireTerminateEvent();
		}	
	}

	/**
	 * Searches the variables of this thread for a variable
	 * of the given name
	 */
	public ECMAScriptVariable findVariable(String varName) throws DebugException {
		try {
			// Only the top frame is searched, so there must be at least one frame; returns null
			// when no variable matches.
			IStackFrame frm = (IStackFrame) fStackFrames.get(0);
			VoiceXMLStackFrame vxmlFrm = (VoiceXMLStackFrame) frm;
			IVariable[] vars = vxmlFrm.getVariables();
			for (int i=0; i<vars.length; i++) {
				if ( vars[i].getName().equals(varName) ) {
					return (ECMAScriptVariable) vars[i];
				}
			}
			return null;
		} catch (DebugException e) {
			throw e;
		}
	}
	
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLThread.getAdapter("+adapter.getName()+")");
		if ( adapter.equals(IThread.class) ||
			 adapter.equals(VoiceXMLThread.class) ) {
			return this;
		} 
		if ( adapter.equals(ILaunch.class) ) {
			return this.getLaunch();
		}
		return super.getAdapter(adapter);
	}
	
	private void updateStackFrames(IVTLocation [] locs) {
		int lcnt;

		if (locs != null && locs.length>0) {

			// Check Stack length and delete top frames which are obsolete.
			int scnt = fStackFrames.size();
			// Surplus frames are dropped from index 0, the top. For example, 4 frames and 2
			// locations remove two entries at index 0, keeping the bottom two.
			for (lcnt = locs.length; lcnt < scnt; lcnt++) {
				fStackFrames.remove(0);			
			}
						
			for ( lcnt = 0; lcnt<locs.length; lcnt++ ) {
				VoiceXMLStackFrame frm = null;
				boolean flg = (lcnt==0);
				
				boolean added = false;
				// While the list is shorter than locs, new frames are inserted at the current
				// index, pushing older frames toward the bottom. For example, 1 frame and 3
				// locations insert at 0 and 1, and the old frame is then compared at index 2.
				if ( fStackFrames.size()<locs.length ) {
					frm = new VoiceXMLStackFrame(this);
					if ( frm!=null ) {
						fStackFrames.add(lcnt,frm);
						added = true;
					}
				} else {
					frm = (VoiceXMLStackFrame) fStackFrames.get(lcnt);
					// A frame at the same depth whose document URI differs is replaced, not
					// updated.
					if ( !locs[lcnt].getURI().equals(frm.getURI()) ) { // Replace frame
						fStackFrames.remove(lcnt);
						frm = new VoiceXMLStackFrame(this);
						if ( frm!=null ) {
							fStackFrames.add(lcnt,frm);
							added = true;
						}
					}
				}
				if ( frm!=null ) {
					// Only the top frame, index 0, is updated with the flag set.
					frm.update(locs[lcnt],flg);
				}
			}
		}
	}

	/**
	 * Use this entry point to receive a trace point
	 * and the stack frames that accompany it.
	 * @param locs
	 * @return true if the thread suspended at this trace point
	 */
	public boolean onTracePoint(IVTLocation[] locs) {
			System.out.println("Thread: onTracePoint");
			
			boolean suspendNow = false;
			
			// Variables are cleared on every trace point, even when the thread does not suspend.
			varMgr.clear();
			
			if (locs!=null && locs.length>0) {
				IVTLocation curLoc = locs[0];

				// Read before the flag is cleared below; the flag is cleared on every trace point
				// with locations, whether or not the thread suspends.
				boolean suspPendChk = this.fSuspendPending;
				boolean saChk = checkStepping();
				boolean bpChk = false;
				
				String uri = curLoc.getURI(); 
			
				if ( this.getVoiceXMLDebugTarget().getDocManager().isLineNumInRange(uri,curLoc.getLine()) ) {
					// While breakpoints are checked, runState is forced to 200, so isSuspended()
					// reports true; the previous state is put back right after.
					this.saveState();
					int lnum = this.getVoiceXMLDebugTarget().getDocManager().getActualLineNum(uri,curLoc.getLine());
					bpChk = bpMgr.checkBreakpoints(uri, lnum);
					this.restoreState();					
				}
				
				fSuspendPending = false;

				// All three checks have already run; any one of them suspends.
				suspendNow = suspPendChk|bpChk|saChk;

				if ( suspendNow ) {
					
					// Frames are rebuilt before the suspend event, so listeners that query frames
					// on that event see the new stack.
					updateStackFrames(locs);

					// A breakpoint takes precedence over a step end, and a step end over a pending
					// client suspend, when choosing the event detail.
					if ( bpChk ) {
						bpMgr.showSuspendedBreakpoints();
						this.fireChangeEvent(DebugEvent.STATE);
						this.fireSuspendEvent(DebugEvent.BREAKPOINT);
					} else if ( saChk ) {
						this.fireChangeEvent(DebugEvent.STATE);
						this.fireSuspendEvent(DebugEvent.STEP_END);
					} else {
						this.fireChangeEvent(DebugEvent.STATE);
						this.fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
					}
				}
			}
		
		return suspendNow;
	}

	protected boolean checkStepping() {
		boolean ret = false;
		if ( runState == 205 ||
			 runState == 206 ||
			 runState == 207 ) {
			ret = true;
		}
		return ret;
	}
	
	private void saveState() {
		runState_backup = runState;
		runState = 200;		
	}
	
	private void restoreState() {
		runState = runState_backup;
	}

	/**
	 * @return Returns the varMgr.
	 */
	public VoiceXMLVariableManager getVarManager() {
		return varMgr;
	}
	
	/**
	 * Useful for getting transforming a URI to its workspace path.
	 */
	public String getURLWorkspacePath(String theURL) {
		URLStorage docStore = this.getVoiceXMLDebugTarget().getDocManager().getDocument(theURL);
		String rv = theURL;
		if (docStore != null) {
			rv = docStore.getFullPath().toString();	
		}
		return rv;
	}
	


	/*
	 *  This method will convert a relative file URL into a Workspace path
	 */
	public String urlToWorkspacePath(String url)
			throws CoreException {
		
		String tmpurl = new StringBuffer().toString();
		
		try {
			
			URL turl = new URL(url);
			tmpurl = turl.getPath();
			
			// Reduce leading slashes to one, and drop that one before a drive letter.
			while (tmpurl.startsWith("//")) {
				tmpurl = tmpurl.substring(1);
			}
			if (tmpurl.startsWith("/") && tmpurl.length() > 2 && tmpurl.charAt(2) == ':') {
				tmpurl = tmpurl.substring(1);
			}
			
			// Only %20 is decoded; other escapes stay as they are.
			tmpurl = replace(tmpurl, "%20", " "); // replace the characters
			                             // that URL's use for spaces with spaces.
			
			if (url.startsWith("file:")) { // only file URLs are mapped to
										   // workspace resources

				/*
				 *  There are two simple file naming cases we need to handle:
				 *    relative paths: tmpurl='test.txt' or 'foo/test.txt' 
				 *    absolute paths: tmpurl='c:/foo/test.txt' or'/tmp/test.txt'
				 *     
				 */
				try {
					File tf = new File(tmpurl); // file creation will determine
					                            // absolue vs. relative
					Path kpath =  new Path(tf.getCanonicalPath());
			
					tmpurl = kpath.toString(); // convert to what we need
				} catch (Exception e1) { // If name is not convertible then
				                          // use what we have known it to be.
				}				
				
				Path thePath =  new Path(tmpurl);
				
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();			
	
	            // Convert filepath to IFile workspace resource
			    IFile ifile = root.getFileForLocation(thePath);
			
			    // check if ifile really exists in the workspace
			    if ((ifile != null) && ifile.exists()) {
			    	tmpurl = ifile.getFullPath().toString();
			    	return tmpurl;  // return what we have
			    }


			} 
			
			return url;
			
		} catch (Exception ex) {
			// Any failure, such as a malformed URL, is wrapped in a CoreException.
			throw new CoreException(new Status(IStatus.ERROR,
					VoiceXMLDebugModelPlugin.getUniqueIdentifier(), IStatus.ERROR,
					"ERROR converting url to resource path.", ex));
		}
	}
	
	/**
	 * Method will replace every instance of a character or string
	 * with a new value inside a string.
	 * @param base
	 * @param oldInst
	 * @param newInst
	 * @return the string with all replacements made
	 */
	protected String replace(String base, String oldInst, String newInst) {
		StringBuffer buf = new StringBuffer(base);
		boolean done = false;
		
		int cpos = 0;
		while (!done) { 
			cpos = buf.toString().indexOf(oldInst,cpos);
			if (cpos >=0) {
				buf.replace(cpos,cpos+oldInst.length(),newInst);
				// Scanning continues after the inserted text, so text in newInst is never matched
				// again. For example, "a%20b%20" gives "a b ".
				cpos += newInst.length();
			} else {
				done = true;
			}
		}
		
		return buf.toString();
	}

    
	/**
	 * Notifies this thread of a resume event in a VoiceXML document.
	 * 
	 * @param detail
	 *            event detail code
	 */
	public void fireResumeEvent(int detail) {
        // runState is set before the event is fired, so listeners see the new state.
        // CLIENT_REQUEST and any other detail mean running (204).
        switch (detail) {
			case DebugEvent.STEP_INTO:
				runState = 205;
				break;
			case DebugEvent.STEP_OVER:
				runState = 206;
				break;
			case DebugEvent.STEP_RETURN:
				runState = 207;
				break;
			default:
				runState = 204;
		}
        super.fireResumeEvent(detail);
	}
	
	/**
	 * Notifies this thread of a suspend event in a VoiceXML document.
	 * 
	 * @param detail
	 *            event detail code
	 */
	public void fireSuspendEvent(int detail) {
        // As with resume, the state is set before notifying, so isSuspended() is already true for
        // listeners.
        switch (detail) {
			case DebugEvent.STEP_END:
				runState = 202;
				break;
			case DebugEvent.BREAKPOINT:
				runState = 201;
				break;
			case DebugEvent.CLIENT_REQUEST:
				runState = 203;
				break;
			default:
				runState = 200;
		}
        super.fireSuspendEvent(detail);
	}
		
	/**
	 * Notification this thread has terminated.
	 */
	protected void fireTerminateEvent() {
		// Set before notifying, so canTerminate() and canSuspend() already return false for
		// listeners.
		runState = 209;
		super.fireTerminateEvent();
	}
}
