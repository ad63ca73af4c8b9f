/*
 * Connects the Eclipse debug framework to a VoiceXML browser simulator session with a single
 * thread. The simulator calls tracePoint on each step through the VoiceXMLDTBDUser set by
 * setVoiceXMLDTBDUser, which must be set before the first trace point. On a step, the target
 * either holds the simulator's calling thread in the execution blocker or tells the simulator to
 * continue; go and resume release that hold. The fields state (the target) and nodeState (the
 * simulator node) drive termination. terminate stops the node on a helper thread, waits up to
 * about three seconds, then clears threads, editors and the temporary workspace and fires events.
 */
package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.browser.wvrsim.ui.IVoiceXMLDebugTarget;
import com.ibm.voicetools.browser.wvrsim.ui.SimUIPlugin;
import com.ibm.voicetools.browser.wvrsim.ui.VoiceXMLDTBDUser;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLNewFileBreakpoint;
import com.ibm.wvr.vxml2.DTBDException;
import com.ibm.wvr.vxml2.DTBDLocator;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ITerminate;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class VoiceXMLDebugTarget extends VoiceXMLDebugElement  implements ILaunchListener,IDebugTarget, IVoiceXMLDebugTarget {
	/**
	 * Launch configuration key read in the constructor, where a missing value counts as true, to
	 * enable or disable the new-file breakpoint.
	 */
	public static final String ATTR_BREAK_ON_NEW_FILE = "com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE";

	/**
	 * Both flags start true and are cleared on the first trace point, so showing the simulator
	 * view and installing the script helpers happen once per target.
	 */
	private boolean initialTracepoint;
	private boolean initialDebugTracepoint;
	
	private ILaunch launch;
	/**
	 * Holds the single thread; removeAllThreads sets it to null, after which getThreads returns an
	 * empty array.
	 */
	private VoiceXMLThread threads[] = null;
	private VoiceXMLThread thread = null;
	private java.util.Vector expressions = null;	

	/**
	 * Values for state and nodeState; state describes this target, nodeState the simulator node.
	 */
	private static int SUSPENDED = 0;
	private static int RUNNING = 1;
	private static int TERMINATED = 2;
	private static int DISCONNECTED = 3;

	/**
	 * Parks the simulator's calling thread at a breakpoint until go or resume releases it.
	 */
	private VoiceXMLExecutionBlocker blocker;
	/**
	 * Set by setVoiceXMLDTBDUser; tracePoint and go use it without a null check, so it must be set
	 * before the simulator starts stepping.
	 */
	VoiceXMLDTBDUser myUser = null;
	private int state;
	private int nodeState;
	/**
	 * True for debug-mode launches; suspend sets it and disconnect clears it, which changes how
	 * tracePoint decides to stop.
	 */
	private boolean debug = false;
	private boolean fAllowSuspendInRunMode = true;
	
	/**
	 * Script helper installed into the session scope; it takes the constructor's source text and
	 * returns the text between the first space and the following "(", for example "Array" from
	 * "function Array() {...}". If any step throws, the result stays "Undefined".
	 */
	private static final String getVarTypeFn="session.ibm_voicexml_getVarType = function ibm_voicexml_getVarType(variable){"+
	"var err;"+
	"var begin;"+
	"var end;"+
	"var typeStr;"+
	"var tmpStr;"+
	"typeStr=\"Undefined\";"+
	"try{"+
		"tmpStr=variable.constructor.toString();"+
		"begin=tmpStr.indexOf(\" \",0);"+
		"end=tmpStr.indexOf(\"(\",begin);"+
		"if(begin!=-1&&end!=-1){"+
			"typeStr=tmpStr.substring(begin+1,end);"+
		"}"+
	"}"+
	"catch(err){}"+
	"return typeStr;"+
"}";
	
	/**
	 * Script helper producing "type name=value" and quoting String values unless they are "null"
	 * or "undefined", for example String s='abc'.
	 */
	private static final String prtVarFn="session.ibm_voicexml_printVar = function ibm_voicexml_printVar(varName,variable){"+
	"var varValue;"+
	"var varType;"+
	"var returnVal;"+
	"varType=ibm_voicexml_getVarType(variable);"+
	"varValue=ibm_voicexml_printVarValue(varName,variable);"+
	"if((varType==\"String\")&&(varValue!=\"null\")&&(varValue!=\"undefined\")){"+
		"varValue=\"'\"+varValue+\"'\";"+
	"}"+
	"returnVal=varType+\" \"+varName+\"=\"+varValue;"+
	"return returnVal;"+
"}";

	/**
	 * Script helper that renders a value recursively: array elements as {name[i]=...} blocks,
	 * object properties as {name.prop=...} blocks. An empty array renders as "null".
	 */
	private static final String prtVarValueFn="session.ibm_voicexml_printVarValue = function ibm_voicexml_printVarValue(varName,variable){"+
	"var varValue;"+
	"var subVarName;"+
	"var subVarValue;"+
	"var varType;"+
	"var len;"+
	"var i;"+
	"var idx;"+
	"var varTypeOf;"+
	"varTypeOf=typeof variable;"+
	"varValue=\"\";"+
	"varType=ibm_voicexml_getVarType(variable);"+
	"if(varType==\"Null\"){"+
		"varValue=\"null\";"+
	"}else if(varType==\"Undefined\"){"+
		"varValue=\"undefined\";"+
	"}else if(varType==\"Boolean\"||varType==\"Number\"||varType==\"String\"){"+
		"varValue=variable;"+
	"}else if(varType==\"Array\"){"+
		"len=variable.length;"+
		"if(len>0){"+
			"for(idx=0;idx<len;idx++){"+
				"subVarName=varName+\"[\"+idx+\"]\";"+
				"subVarValue=ibm_voicexml_printVar(subVarName,variable[idx]);"+
				"varValue=varValue+\"{\"+subVarValue+\"}\";"+
			"}"+
		"}else{"+
			"varValue=\"null\";"+
		"}"+
	"}else if(typeof variable==\"object\"){"+
		"for(i in variable){"+
			"subVarName=varName+\".\"+i;"+
			"subVarValue=ibm_voicexml_printVar(subVarName,variable[i]);"+
			"varValue=varValue+\"{\"+subVarValue+\"}\";"+
		"}"+
	"}else{"+
		"varValue=variable;"+
	"}"+
	"if(varValue==null){"+
		"varValue=\"null\";"+
	"}"+
	"return varValue;"+
"}";

	/**
	 * Script helper that evaluates an expression string and returns its type, a space, and the
	 * rendered value.
	 */
	private static final String prtEvalValueFn="session.ibm_voicexml_printEvalValue = function ibm_voicexml_printEvalValue(evalString){"+
	"var tmpVar;"+
	"var varType;"+
	"var varValue;"+
	"tmpVar=eval(evalString);"+
	"varType=ibm_voicexml_getVarType(tmpVar);"+
	"varValue=ibm_voicexml_printVarValue(\"tmpVar\",tmpVar);"+
	"return varType+\" \"+varValue;"+
"}";

public VoiceXMLDebugTarget(ILaunch aLaunch) {
		super(null);
		debug=aLaunch.getLaunchMode().equals(ILaunchManager.DEBUG_MODE);
		// Registers this instance with the plugin before anything else so other plugin code can
		// reach the current target.
		VoiceXMLDebugModelPlugin.getDefault().setDebugTarget(this);		
		//IDebugTarget is chicken&egg loop, so pass in null for launch as first time thru
		setDebugTarget(this);
		setClassName(this.getClass().getName());
		blocker = new VoiceXMLExecutionBlocker();
		
		initialTracepoint = true;
		initialDebugTracepoint = true;

		launch=aLaunch;
		state=(debug ? RUNNING : RUNNING);
		nodeState=(debug ? RUNNING : RUNNING);

		// orchestrate launch start and thread start events
		fireCreationEvent();

		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
		
		// a single thread for this target
		threads = new VoiceXMLThread[1];
		thread = new VoiceXMLThread(this);
		threads[0] = thread;
		
		fireChangeEvent(DebugEvent.CONTENT);
		
		// Initialize the expression vector
		expressions = new java.util.Vector();
		
		// Create the "break on new file" breakpoint if this is a debug launch
		if (debug)
		{
			try 
			{
				ILaunchConfiguration launchConf = launch.getLaunchConfiguration();
				// Defaults to true when the launch configuration lacks the attribute.
				boolean attr = (launchConf.getAttribute(VoiceXMLDebugTarget.ATTR_BREAK_ON_NEW_FILE,true));				
				VoiceXMLNewFileBreakpoint newFileBp = findNewFileBreakpoint();
				// If there is no new file bp and the breakonnewfile attr is set, then create one
				if ((newFileBp == null) && attr)
				{
					// Created on the workspace root when none is registered for this model.
					newFileBp = VoiceXMLDebugModelPlugin.createNewFileBreakpoint(ResourcesPlugin.getWorkspace().getRoot(),true,null);
				}
				// If there is a newFileBPoint, update its state based on the breakonnewfile attr
				if (newFileBp != null)
				{
					newFileBp.setEnabled(attr);
					// An existing breakpoint is reused, so its stored file name is reset to null
					// for the new session.
					newFileBp.setSourceFilename(null);
				}
			}
			catch (CoreException e)
			{
			}
		}
		
		// Cleanup any active extraneous workspaces who's debugtargets may have 
		// terminated inappropriately, so we have clean slate for this workspace
		cleanupTempWorkspace();
		
		// Initialize Aggregator doc manager (hides viewing all included sources in multiple editors)
		docMgr= new DocManager(this);
		// Initialize Aggregator doc manager to hide all source views except for top-level file
		try 
		{
			// A missing attribute means false; on failure the stack trace is printed and the
			// manager keeps its default mode.
			docMgr.setHideAggregatorSourceMode(launch.getLaunchConfiguration().getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", false));
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
	}

	public void setVoiceXMLDTBDUser(VoiceXMLDTBDUser dbgEvtUsr) {
		myUser = dbgEvtUsr;
	}

	/**
	 * Appends every expression known to the expression manager; calling it twice adds the same
	 * expressions again.
	 */
	private void initExpressions()
{
	IExpressionManager expMgr;
	
	expMgr =DebugPlugin.getDefault().getExpressionManager();
	IExpression[] arLaunchExpressions= expMgr.getExpressions();
	for(int i=0; i<arLaunchExpressions.length;i++ )
	{
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.Adding " + arLaunchExpressions[i]+ " to vector");
		expressions.add(arLaunchExpressions[i]);
	}
	
}

/**
 * Simulator callback for each execution step. In debug mode and while the target is not
 * terminated, the thread decides from the current stack whether to stop; in every other case the
 * simulator is resumed at once. A failed resume ends the session.
 */
public void tracePoint() {
		boolean atBreakpoint;

		if (initialTracepoint)
		{
			initialTracepoint = false;
			
			// Display the Simulator view
			displaySimView();
		}
		if (initialDebugTracepoint)
		{
			initialDebugTracepoint = false;
			
			// Installs the four script helpers through the simulator before any evaluation that
			// uses them.
			myUser.eval(getVarTypeFn);
			myUser.eval(prtVarFn);
			myUser.eval(prtVarValueFn);
			myUser.eval(prtEvalValueFn);
		}		
		
		boolean breaktype;
		
			if(debug && isTerminated() == false)
				breaktype=thread.onTracePoint(getStack());
			else
				breaktype=false;
		
		atBreakpoint=breaktype;
		if(atBreakpoint){
			// Blocks the calling simulator thread here until go or resume calls blocker.resume.
			blocker.suspend();
		} 
		else 
		{ 
			try {
				myUser.resume();
			} catch (DTBDException e) {
				e.printStackTrace();
				try {
					terminate();
				} catch (DebugException de) {
					de.printStackTrace();
				}
			}
		}
	}

	/**
	 * Releases the blocker before resuming the simulator, so a thread held in tracePoint
	 * continues. A DTBDException ends the session and any error raised while terminating is
	 * ignored.
	 */
	public void go()
	{
		try {
			blocker.resume();
			myUser.resume();
		} catch (DTBDException e) {
			try {
				terminate();
			} catch (DebugException e2) {

			}
		}
	}

	public void launchRemoved(ILaunch launch) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchremoved");
	}

	public void launchAdded(ILaunch launch) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchAdded");
	}

	public void launchChanged(ILaunch launch) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchChanged");
	}

	/**
	 * @see IDebugTarget#getProcess()
	 */
	public IProcess getProcess() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getProcess");

		return null;
	}

	/**
	 * @see IDebugTarget#getThreads()
	 */
	public IThread[] getThreads() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getThreads");
		// Returns an empty array instead of null once removeAllThreads has run.
		return threads==null ? new IThread[0] : threads;
	}

	/**
	 * @see IDebugTarget#hasThreads()
	 */
	public boolean hasThreads() throws DebugException {
		boolean hasThread=(thread!=null);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.hasThreads()="+hasThread);
		return hasThread;
	}

	/**
	 * @see IDebugElement#getName()
	 */
	public String getName() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getName");
		return VoiceXMLDebugModelMessages.getString("VoiceXML_Browser_Session_52"); //$NON-NLS-1$ 
	}

	/**
	 * @see IDebugTarget#supportsBreakpoint(IBreakpoint)
	 */
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.supportsBreakpoint");
		if (breakpoint instanceof IVoiceXMLBreakpoint) {
			return true;
		}
		return false;
	}

	/**
	 * Asks each thread in turn and returns the first match, or null if no thread finds the name.
	 */
	public ECMAScriptVariable findVariable(String varName) throws DebugException {
		//Use this to try to find the variable in any of the stackframes of any of our threads.  
		IThread[] ourThreads = getThreads();
		ECMAScriptVariable foundVar = null;

		for (int i=0; i < ourThreads.length; i++) {
			foundVar = ((VoiceXMLThread) ourThreads[i]).findVariable(varName);
			if (foundVar != null) {
				break;
			}
		}
		return foundVar;
	}

	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getAdapter("+adapter.getName()+")");
		// Both IDebugTarget and this class adapt to the target itself, and ILaunch adapts to the
		// launch; anything else goes to the superclass.
		if (adapter.equals(IDebugTarget.class))
			return this;
		else if (adapter.equals(VoiceXMLDebugTarget.class))
			return this;
		else if (adapter.equals(ILaunch.class))
			return getLaunch();
		return super.getAdapter(adapter);
	}

	/**
	 * @see ITerminate#canTerminate()
	 */
	public boolean canTerminate() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.canTerminate");
		return !isTerminated();
	}

	/**
	 * @see ITerminate#isTerminated()
	 */
	public boolean isTerminated() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.isTerminated "+(state==TERMINATED));
		return state==TERMINATED;
	}

	/**
	 * @see ITerminate#terminate()
	 */
	public void terminate() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLDebugTarget.terminate()");
		if (canTerminate()) {
			VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLDebugTarget.terminate() - Terminating the DebugTarget");
			// Set first so canTerminate turns false; a nested terminate call, such as one from go
			// inside ShutdownSimulator or from terminateFromSimulator, then does nothing.
			state = TERMINATED;
			
			// Remove existing doc editors
			docMgr.clear();
			
			// Once terminated state has been set, the simulator node must be
			// stopped via a message back to the simulator.
            // Do the shutdown in another thread so it can shutdown the process
            // without blocking the main calling thread
			ShutdownSimulator shutdownSim = new ShutdownSimulator();
			// Stopping the node on a separate thread keeps this caller free to poll nodeState.
			new Thread(shutdownSim).start();
			
			// wait up to three seconds for the node to terminate
			boolean terminated = false;
			int count = 0;
			// Polls at most three times with a one-second sleep between checks; if the node never
			// reports, the loop ends after about three seconds and cleanup continues anyway.
			while((count < 3) && !terminated)
			{
				if (isNodeTerminated())
					terminated = true;
				else
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{						
					}					
				}
				count++;
			}
			
			// Cleanup runs before the terminate event, so listeners see the threads already
			// removed; a failure when terminating the launch is ignored.
			cleanup();
			fireTerminateEvent();
			fireChangeEvent(DebugEvent.CONTENT);
			try {
				((ITerminate) launch).terminate();
			} catch (DebugException de) { 
			} 
		}
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLDebugTarget.terminate() - exiting");
	}

	/**
	 * Sets nodeState before terminate, so the polling loop stops on its first check and
	 * ShutdownSimulator skips stopNode.
	 */
	public void terminateFromSimulator() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.terminateFromSimulator() - nodeState=TERMINATED");
		nodeState=TERMINATED;
		try {
			if (canTerminate()) {
				VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.terminateFromSimulator() - calling terminate()");
				terminate();
			}
		} catch (DebugException e) {
		}
	}
	
	/**
	 * Runs on its own thread during terminate: it stops the node if it is still running, then
	 * calls go so a thread held at a breakpoint is released.
	 */
	class ShutdownSimulator implements Runnable
	{
		public void run()
	    { 
			if (!isNodeTerminated())
				terminateNode();
			// Release the blocker in case execution is held on a breakpoint
			go();
	    } 	
	}

	/**
	 * Synchronized because nodeState is read from the terminate polling loop and the shutdown
	 * thread.
	 */
	private synchronized boolean isNodeTerminated() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.isNodeTerminated()="+(nodeState==TERMINATED));
		return nodeState==TERMINATED;
	}
		
	private boolean canTerminateNode() {
	    VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.canTerminateNode()="+(!isNodeTerminated()));
		return !isNodeTerminated(); 
	}
		
	private void terminateNode() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.terminateNode()");
		if (canTerminateNode()) {
		    VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.terminateNode() - calling stopNode()");
		    // Sends the stop request through the simulator object held by SimUIPlugin.
		    SimUIPlugin.getDefault().getWVRSimObject().stopNode("WSAD");
		}
	}
	 
	/**
	 * Removes threads, then editors, then the temporary workspace; terminate has already cleared
	 * the editors once before this call.
	 */
	protected void cleanup() throws DebugException {
		removeAllThreads();
		// Remove existing doc editors
		docMgr.clear();
		cleanupTempWorkspace();
	}
	
	/**
	 * Returns "" when the attribute is missing, and cleanupTempWorkspace then deletes nothing.
	 */
	public String getTempWorkspace() throws CoreException {
		ILaunchConfiguration launchConf = getLaunch().getLaunchConfiguration();
		return launchConf.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR","");
	}
	
	/**
	 * While the plugin is shutting down, the launch attribute (default true) decides and the
	 * KEEP_TEMP_WORKSPACE_ON_TERMINATE option can veto deletion. Otherwise deletion is on unless
	 * the KEEP_TEMP_WORKSPACE_ON_SHUTDOWN option is "true". A CoreException silently leaves the
	 * project in place.
	 */
	protected void cleanupTempWorkspace() {
		ILaunchConfiguration launchConf = getLaunch().getLaunchConfiguration();
		try {
			// delete the temporary workspace if it's a workspace instead of a local filesystem directory
			boolean shouldDelete = true;
			if (VoiceXMLDebugModelPlugin.getDefault().isShuttingDown()) {
				shouldDelete = launchConf.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE",true);
				// override property if option set
				if ("true".equalsIgnoreCase(VoiceXMLDebugModelPlugin.getDefault().getOption("KEEP_TEMP_WORKSPACE_ON_TERMINATE","false")))
					shouldDelete = false;
			} else {
				// override property if option set
				if ("true".equalsIgnoreCase(VoiceXMLDebugModelPlugin.getDefault().getOption("KEEP_TEMP_WORKSPACE_ON_SHUTDOWN","false")))
					shouldDelete = false;
			}
			String tempWorkspaceName = getTempWorkspace();
			// ensure that it's a workspace of files (default="" is local dir)
			if (shouldDelete && (tempWorkspaceName.length() > 0)) {
				IProject tempWorkspace = ResourcesPlugin.getWorkspace().getRoot().getProject(tempWorkspaceName);
				// Deletes the project together with its content on disk.
				tempWorkspace.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT, null);
			}
			
		} catch (CoreException e) {
		}				
	}

	/**
	 * Remove and clean up all the threads associated with this target.
	 */	
	protected void removeAllThreads() throws DebugException {
		// Terminates each thread that is still live before the fields are nulled, so later
		// getThreads calls return an empty array.
		IThread[] t = getThreads();
		if (t != null)
			for (int i = 0; i < t.length; i++) {
				VoiceXMLThread vt = (VoiceXMLThread) t[i];
				if (!vt.isTerminated()) {
					vt.terminateInt();
				}
			}
		
		thread = null;
		threads = null;
	}

	/**
	 * @see ISuspendResume#canResume()
	 */
	public boolean canResume() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.canResume");
		return isSuspended();
	}

	/**
	 * @see ISuspendResume#canSuspend()
	 */
	public boolean canSuspend() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.canSuspend");
		// Allows suspend only for a live target with suspend allowed and a launch not in debug
		// mode.
		boolean canSusp = (isTerminated() == false)&&(fAllowSuspendInRunMode);
		if (canSusp)
			canSusp = !debug;
		return canSusp;
	}

	/**
	 * @see ISuspendResume#isSuspended()
	 */
	public boolean isSuspended() {
		boolean isSusp = (state == SUSPENDED);
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.isSuspended()=" + isSusp);
		return false;
	}

	/**
	 * @see ISuspendResume#resume()
	 */
	public void resume() throws DebugException {
		// Same order as go: the blocker is released first, then the simulator resumes; a failure
		// terminates the target.
		if (isSuspended()) {
		    try {
				blocker.resume();
				myUser.resume();
			} catch (DTBDException e) {
			    terminate();
			}
		}
	}

	/**
	 * @see ISuspendResume#suspend()
	 */
	public void suspend() throws DebugException {
		if (canSuspend()) {
			// Turning debug on makes the next tracePoint consult the thread instead of resuming
			// straight away.
			debug=true;
			thread.suspend();
		}
	}

	/**
	 * @see IBreakpointListener#breakpointAdded(IBreakpoint)
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.breakpoint added:"+breakpoint.toString());

	}

	/**
	 * @see IBreakpointListener#breakpointRemoved(IBreakpoint, IMarkerDelta)
	 */
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.breakpointRemoved");

	}

	/**
	 * @see IBreakpointListener#breakpointChanged(IBreakpoint, IMarkerDelta)
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.breakpointChanged");

	}

	/**
	 * @see IDisconnect#canDisconnect()
	 */
	public boolean canDisconnect() {
			VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.canDisconnect(false)");
			// Disconnect is possible only while debugging a live target.
			return debug && !isTerminated();
	}

	/**
	 * @see IDisconnect#disconnect()
	 */
	public void disconnect() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("#### VoiceXMLDebugTarget.disconnect");
		// With debug cleared, later trace points resume straight away; the thread is also resumed
		// if it is currently held.
		debug=false;
		if (thread.canResume())
			thread.resume();
		
	}

	/**
	 * @see IDisconnect#isDisconnected()
	 */
	public boolean isDisconnected() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.isDisconnected");
		return false;
	}

	/**
	 * @see IMemoryBlockRetrieval#supportsStorageRetrieval()
	 */
	public boolean supportsStorageRetrieval() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.supportsStorageRetrieval");
		return false;
	}

	/**
	 * @see IMemoryBlockRetrieval#getMemoryBlock(long, long)
	 */
	public IMemoryBlock getMemoryBlock(long startAddress, long length)
		throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getMemoryBlock");
		return null;
	}

	/**
	 * @see IVoiceXMLDebugTarget#setIProcess(IProcess)
	 */
	public void setIProcess(IProcess process_) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.setIProcess");
	}

	/**
	 * Returns the stack only while a simulator event is in progress; a DTBDException terminates
	 * the target and null is returned.
	 */
	public DTBDLocator[] getStack() {
		if (myUser != null && myUser.isEventInProgress()) {
			try {
				return myUser.evt_breakpoint_getExecutionStack();
			} catch (DTBDException e) {
				e.printStackTrace();
				try {
					terminate();
				} catch (DebugException de) {
					de.printStackTrace();
				}
			}
		}
		return null;
	}

	public int[] getDocumentBreakpoints() {
		if (myUser != null && myUser.isEventInProgress()) {
			int[] intbp = null;
			try {
				DTBDLocator[] locatorbp = myUser.evt_getDocumentBreakpoints();
				intbp = new int[locatorbp.length];
				for (int x = 0; x < locatorbp.length; x++) {
					intbp[x] = locatorbp[x].getLine();
				}

				return intbp;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Returns null unless a simulator event is in progress.
	 */
	public String eval(String exp) {
		if (myUser != null && myUser.isEventInProgress()) {
			return myUser.eval(exp);
		}
		return null;
	}

	public String[] getPropertyNames(String varName) {
		if (myUser != null && myUser.isEventInProgress()) {
			try {
				return myUser.evt_breakpoint_getPropertyNames(varName);
			} catch (DTBDException e) {
				e.printStackTrace();
				try {
					terminate();
				} catch (DebugException de) {
					de.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Unlike the other simulator queries, this does not require an event in progress.
	 */
	public byte[] getSource(String path) {
		if (myUser != null) {
			return myUser.getSource(path);
		}
		return null;
	}
	
	/**
	 * @return the new file breakpoint for this target model
	 */
	public VoiceXMLNewFileBreakpoint findNewFileBreakpoint()
	{
		// Returns the first new-file breakpoint registered for this model identifier, or null if
		// none is registered.
		String modelId = getModelIdentifier();
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(modelId);
		for (int i = 0; i < breakpoints.length; i++)
		{
			if (breakpoints[i] instanceof VoiceXMLNewFileBreakpoint)
				return (VoiceXMLNewFileBreakpoint)breakpoints[i];
		}
		return null; // not found
	}
	
	/**
	 * Sets the break on new file property True/False
	 * 
	 * @param attr (boolean value: True/False)
	 */
	public void setBreakOnNewFileProperty(boolean attr)
	{
		// for non-debug mode there will be no breakpoints
		if (!debug) return;
		// A CoreException while enabling or disabling is ignored, and the method returns as
		// normal.
		try
		{
			Breakpoint newFileBp = findNewFileBreakpoint();
			if (newFileBp != null)
			{
				newFileBp.setEnabled(attr);
			}
			return;				
		}
		catch (CoreException ex)
		{
		}
	}
	
	/**
	 * @return whether the break on new file breakpoint is enabled
	 */
	public boolean getBreakOnNewFileProperty()
	{
		// for non-debug mode there will be no breakpoints
		if (debug)
		{
			try
			{
				Breakpoint newFileBp = findNewFileBreakpoint();
				if (newFileBp != null)
				{
					// Check whether the breakpoint is enabled or not
					return newFileBp.isEnabled();				
				}
			}
			catch (CoreException ex)
			{
			}
		}
		return false; // break on new file value is false (false is the default value also)
	}
	
	public ILaunch getLaunch() {
		VoiceXMLDebugModelPlugin.debugMsg("getLaunch");
		return launch;
	}
	


	/**
	 * Uses the first workbench window; syncExec runs the view opening on the UI thread and blocks
	 * the caller until it finishes. Any failure is only printed.
	 */
	protected void displaySimView()
	{
		try
		{			
			// Get a workbench window
			final IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			final IWorkbenchPage iwp = windows[0].getActivePage();
			windows[0].getShell().getDisplay().syncExec(new Runnable() {
				public void run()
				{
					try {
						iwp.showView("com.ibm.voicetools.browser.wvrsim.ui.simViewCategory");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Created in the constructor after the temporary workspace cleanup, and null before that
	 * point.
	 */
	private DocManager docMgr = null;
	
	/*
	 * @return doc manager for handling aggregator multiple sources
	 */
	public DocManager getDocManager()
	{
		return docMgr;
	}
	
}
