/*
 * Models one VoiceXML browser session as an Eclipse debug target: it reads the launch options,
 * owns a debug proxy that talks to the runtime, and turns the debug events it receives into state
 * changes, log messages and thread work. Debug events arrive in handleDebugEvents, which sorts
 * them by source into proxy, thread, target or process handlers; proxy events carry numeric
 * details that drive the call, browser and document callbacks. Three state fields are kept apart:
 * state for the target, simState for the browser and callState for the phone call. The single
 * VoiceXMLThread is added on its CREATE event and dropped on its TERMINATE event, which may in
 * turn end the whole target. terminate stops the browser, ends the threads, clears documents and
 * the temporary project, and fires the event that later detaches the launch.
 */
package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLNewFileBreakpoint;
import com.ibm.voicetools.debug.vxml.proxy.IDebugProxy;
import com.ibm.voicetools.debug.vxml.proxy.SIPDbgProxy;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;
import com.ibm.voicetools.sipclient.views.SIMPhone;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Debug Model Element: Wrapper for VoiceXMLInterpreter. Tracking different context
 * dbgProxy manages connection to runtime
 * VoiceXMLDebugTarget contains the thread object
 */
public class VoiceXMLDebugTarget extends VoiceXMLDebugElement implements
		ILaunchListener, IDebugTarget, IVoiceXMLDebugTarget,
		IDebugEventSetListener {
	/**
	 * Launch-configuration keys read in the constructor; each one defaults to true when the
	 * attribute is absent.
	 */
	public static final String ATTR_BREAK_ON_NEW_FILE = "com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE";
	public static final String ATTR_TERMINATE_ON_HANGUP = "com.ibm.voicetools.debug.vxml.launcher.ATTR_TERMINATE_ON_HANGUP";
	public static final String ATTR_REMOVE_LAUNCH_ON_TERMINATE = "com.ibm.voicetools.debug.vxml.launcher.ATTR_REMOVE_LAUNCH_ON_TERMINATE";
	public static final String ATTR_MAKECALL_ON_LAUNCH = "com.ibm.voicetools.debug.vxml.launcher.ATTR_MAKECALL_ON_LAUNCH";

	/**
	 * True until the first breakpoint of this target; that breakpoint shows the phone view and
	 * defines the ECMAScript helper functions, once only.
	 */
	private boolean initialBreakpoint;
	/**
	 * True until the first breakpoint of each call, which is always resumed; delThread sets it
	 * back so the next call starts the same way.
	 */
	private boolean firstSessionBreakpoint;
	private ILaunch launch;
	private VoiceXMLThread threads[] = new VoiceXMLThread[0];
	private Vector expressions = null;
	/**
	 * Int codes shared by the three state fields: state is set to RUNNING and TERMINATED, simState
	 * to SUSPENDED, RUNNING and TERMINATED, and callState to CONNECTED, DISCONNECTING and
	 * DISCONNECTED.
	 */
	static private int SUSPENDED = 0;
	static private int RUNNING = 1;
	static private int TERMINATED = 2;
	static private int CONNECTING = 3;
	static private int CONNECTED = 4;
	static private int DISCONNECTING = 5;
	static private int DISCONNECTED = 6;
	private IDebugProxy dbgProxy = null;
	/**
	 * Last location stack reported by a breakpoint event; getStack hands it out.
	 */
	private IVTLocation stack[];
	private int state;
	private int simState;
	private int callState;
	/**
	 * True only for a debug-mode launch, until disconnect clears it; it gates document callbacks
	 * to docMgr and the new-file breakpoint property.
	 */
	private boolean debug = false;
	private boolean fAllowSuspendInRunMode = false;
	/**
	 * When true, the end of a call terminates the whole target; otherwise only the call is ended.
	 */
	private boolean fTerminateOnHangUp = true;
	private boolean fRemoveLaunchOnTerminate = true;
	private boolean fCanResume = false;
	private boolean fTerminateServer = false;
	private DocManager docMgr = null;
	/**
	 * Read from ATTR_MAKECALL_ON_LAUNCH; when true, terminateCall hangs up the phone view instead
	 * of disconnecting through the proxy.
	 */
	private boolean fSimPhoneDisconnect = true;

	/**
	 * Builds the target from the launch: reads the options, registers with the plugin, fires the
	 * creation event, prepares the new-file breakpoint in debug mode, deletes any leftover
	 * temporary project and creates the document manager and the proxy.
	 */
	public VoiceXMLDebugTarget(ILaunch launch) {
		super(null);

		// Debug mode is decided once, from the launch mode, and changes afterwards only through
		// disconnect.
		debug = launch.getLaunchMode().equals(ILaunchManager.DEBUG_MODE);

		try {
			fSimPhoneDisconnect = launch.getLaunchConfiguration().getAttribute(
					ATTR_MAKECALL_ON_LAUNCH, true);
		} catch (CoreException e1) {
			e1.printStackTrace();
			fTerminateOnHangUp = true;
		}
		try {
			fTerminateOnHangUp = launch.getLaunchConfiguration().getAttribute(
					ATTR_TERMINATE_ON_HANGUP, true);
		} catch (CoreException e1) {
			e1.printStackTrace();
			fTerminateOnHangUp = true;
		}

		try {
			fRemoveLaunchOnTerminate = launch.getLaunchConfiguration()
					.getAttribute(ATTR_REMOVE_LAUNCH_ON_TERMINATE, true);
			// The value finally comes from the plugin option REMOVE_LAUNCH_ON_TERMINATE: only "1",
			// which is also its default, keeps removal on.
			fRemoveLaunchOnTerminate = VoiceXMLDebugModelPlugin.getDefault()
					.getOption("REMOVE_LAUNCH_ON_TERMINATE", "1").equals("1");
		} catch (CoreException e1) {
			e1.printStackTrace();
			fRemoveLaunchOnTerminate = true;
		}

		VoiceXMLDebugModelPlugin.getDefault().setDebugTarget(this);

		setDebugTarget(this);
		setClassName(this.getClass().getName());
		initialBreakpoint = true;
		firstSessionBreakpoint = true;
		this.launch = launch;
		// A fresh target is running, with no browser and no call until the proxy reports them.
		state = RUNNING;
		simState = TERMINATED;
		callState = DISCONNECTED;
		fireCreationEvent();
		expressions = new Vector();

		if (debug) {
			try {
				boolean breakOnNewFile = launch.getLaunchConfiguration()
						.getAttribute(ATTR_BREAK_ON_NEW_FILE, true);
				// An existing new-file breakpoint is reused; one is created on the workspace root
				// only when none exists and the option asks for it.
				VoiceXMLNewFileBreakpoint nfbp = findNewFileBreakpoint();
				if ((nfbp == null) && breakOnNewFile) {
					nfbp = VoiceXMLDebugModelPlugin.createNewFileBreakpoint(
							ResourcesPlugin.getWorkspace().getRoot(), true,
							null);
				}

				// The breakpoint is enabled to match the option and its source file name is
				// cleared; a CoreException anywhere in this block is ignored.
				if (nfbp != null) {
					nfbp.setEnabled(breakOnNewFile);
					nfbp.setSourceFilename(null);
				}
			} catch (CoreException e) {
				;
			}
		}

		// Runs before docMgr exists and removes a temporary project left from an earlier run,
		// subject to the keep options.
		cleanupTempWorkspace();

		docMgr = new DocManager(this);

		try {
			boolean flag = this.launch.getLaunchConfiguration().getAttribute(
					"com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE", false);
			URLStorage.setHideAggregatorSourceMode(flag);
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// setup the debug proxy

		dbgProxy = new SIPDbgProxy();

		// Registered last, so the events handled by this target find docMgr and dbgProxy already
		// set.
		DebugPlugin.getDefault().addDebugEventListener(this);
	}
	
	/**
	 * Unregisters this target as debug event listener.
	 */
	public void dispose() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	public IDebugProxy getProxy() {
		return dbgProxy;
	}

	public void setProxy(IDebugProxy proxy) {
		dbgProxy = proxy;
	}

	/**
	 * Initialize the expressions model
	 * 
	 */
	private void initExpressions() {
		IExpressionManager expMgr = DebugPlugin.getDefault()
				.getExpressionManager();
		IExpression[] currentExpressions = expMgr.getExpressions();

		// put the expressions into the vector;
		for (int i = 0; i < currentExpressions.length; i++) {
			VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget."
					+ "Adding " + currentExpressions[i] + " to vector");
			expressions.add(currentExpressions[i]);
		}
	}

	/**
	 * Handle a breakpoint event coming from the browser
	 * 
	 * @param stack
	 * 
	 * @return true if the browser should be resumed
	 * 
	 */
	public boolean onBreakpointEvent(IVTLocation[] stack) {
		// After termination, or with no live call, the browser is simply let go.
		if (isTerminated() || isCallTerminated()) {
			return true;
		}
		// The browser is now paused at this stack until it is resumed.
		simState = SUSPENDED;
		this.stack = stack;

		if (initialBreakpoint) {
			initialBreakpoint = false;
			displaySimView();

			// Eval the ECMAScript getVarType and printVar functions
			try {
				// Defines helper functions on the browser's application scope for showing values.
				// For example printVar("x", {a:1}) yields "Object x={Number x.a=1}", printVar("s",
				// "hi") yields "String s='hi'", and a null value gives "Null s=null".
				dbgProxy
						.eval("application.com_ibm_voicetools_getVarType = function com_ibm_voicetools_getVarType(variable){"
								+ "var varType;"
								+ "try{"
								+ "varType=typeof(variable);"
								+ "if(variable==null){varType=\"Null\";}"
								+ "else if(varType==\"number\"){varType=\"Number\";}"
								+ "else if(varType==\"string\"){varType=\"String\";}"
								+ "else if(varType==\"boolean\"){varType=\"Boolean\";}"
								+ "else if(varType==\"function\"){varType=\"Function\";}"
								+ "else if(varType==\"object\"){varType=\"Object\";}"
								+ "else{varType=\"Undefined\";}" + "}"
								+ "catch(err){varType=\"Undefined\";}"
								+ "return varType;" + "}");
				dbgProxy
						.eval("application.com_ibm_voicetools_printVar = function com_ibm_voicetools_printVar(varName,variable){"
								+ "var varValue;"
								+ "var varType;"
								+ "var returnVal;"
								+ "varType=application.com_ibm_voicetools_getVarType(variable);"
								+ "varValue=application.com_ibm_voicetools_printVarValue(varName,variable);"
								+ "if((varType==\"String\")&&(varValue!=\"null\")&&(varValue!=\"undefined\")){"
								+ "varValue=\"'\"+varValue+\"'\";" + "}"
								+ "returnVal=varType+\" \"+varName+\"=\"+varValue;"
								+ "return returnVal;" + "}");
				dbgProxy
						.eval("application.com_ibm_voicetools_printVarValue = function com_ibm_voicetools_printVarValue(varName,variable){"
								+ "var varValue;"
								+ "var subVarName;"
								+ "var subVarValue;"
								+ "var varType;"
								+ "var len;"
								+ "var i;"
								+ "var idx;"
								+ "var varTypeOf;"
								+ "varTypeOf=typeof variable;"
								+ "varValue=\"\";"
								+ "varType=application.com_ibm_voicetools_getVarType(variable);"
								+ "if(varType==\"Null\"){varValue=\"null\";}"
								+ "else if(varType==\"Undefined\"){varValue=\"undefined\";}"
								+ "else if(varType==\"Boolean\"||varType==\"Number\"||varType==\"String\"){varValue=variable;}"
								+ "else if(varType==\"Array\")"
								+ "{"
								+ "len=variable.length;"
								+ "if(len>0)"
								+ "{"
								+ "for(idx=0;idx<len;idx++)"
								+ "{"
								+ "subVarName=varName+\"[\"+idx+\"]\";"
								+ "subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[idx]);"
								+ "varValue=varValue+\"{\"+subVarValue+\"}\";"
								+ "}"
								+ "}"
								+ "else"
								+ "{"
								+ "varValue=\"null\";"
								+ "}"
								+ "}"
								+ "else if(typeof variable==\"object\")"
								+ "{"
								+ "for(i in variable)"
								+ "{"
								+ "subVarName=varName+\".\"+i;"
								+ "subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[i]);"
								+ "varValue=varValue+\"{\"+subVarValue+\"}\";"
								+ "}"
								+ "}"
								+ "else{varValue=variable;}"
								+ "if(varValue==null){varValue=\"null\";}"
								+ "return varValue;" + "}");
				// printEvalValue evaluates a string in the browser and returns its type and
				// formatted value separated by a space, so "2+3" gives "Number 5".
				dbgProxy
						.eval("application.com_ibm_voicetools_printEvalValue = function com_ibm_voicetools_printEvalValue(evalString){"
								+ "var tmpVar;" + "var varType;"
								+ "var varValue;"
								+ "tmpVar=eval(evalString);"
								+ "varType=application.com_ibm_voicetools_getVarType(tmpVar);"
								+ "varValue=application.com_ibm_voicetools_printVarValue(\"tmpVar\",tmpVar);"
								+ "return varType+\" \"+varValue;"
								+ "}");
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}

		// The first breakpoint of each call is resumed without stopping.
		if (firstSessionBreakpoint) {
			firstSessionBreakpoint = false;
			return true;
		}

		boolean onTracePoint = false;

		try {
			// The browser can hit a breakpoint before the thread's CREATE event is handled. The
			// caller holds this object's monitor, so wait releases it and addThread's notify can
			// end the wait early; after 3 seconds with no thread the breakpoint is resumed.
			if (!hasThreads()) {
				// wait up to 3 seconds for the thread to start up
				try {
					this.wait(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (hasThreads()) {
				VoiceXMLThread thread = threads[0];
				// The thread decides whether this stack is a place to stop; true means it stops,
				// so the browser must stay paused and false is returned.
				onTracePoint = thread.onTracePoint(stack);
			}

		} catch (DebugException e) {
			e.printStackTrace();
		}

		return !onTracePoint;
	}

	/**
	 * NOT USED
	 * 
	 * @see org.eclipse.debug.core.ILaunchListener#launchRemoved(org.eclipse.debug.core.ILaunch)
	 */
	public void launchRemoved(ILaunch launch) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchremoved");
	}

	/**
	 * NOT USED
	 * 
	 * @see org.eclipse.debug.core.ILaunchListener#launchAdded(org.eclipse.debug.core.ILaunch)
	 */
	public void launchAdded(ILaunch launch) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchAdded");
	}

	/**
	 * NOT USED
	 * 
	 * @see org.eclipse.debug.core.ILaunchListener#launchChanged(org.eclipse.debug.core.ILaunch)
	 */
	public void launchChanged(ILaunch launch) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.launchChanged");
	}

	/**
	 * NOT USED
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getProcess()
	 */
	public IProcess getProcess() {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getProcess");
		return null;
	}

	/**
	 * Return an array of threads in the debug target
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getThreads()
	 */
	public IThread[] getThreads() throws DebugException {
		// Never returns null: a null array is replaced with an empty one first.
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getThreads");

		if (threads == null) {
			threads = new VoiceXMLThread[0];
		}

		return threads;
	}

	/**
	 * Return if the debug target has threads
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#hasThreads()
	 */
	public boolean hasThreads() throws DebugException {
		boolean hasthreads = (threads != null) && (threads.length > 0);
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.hasThreads()=" + hasthreads);
		return hasthreads;
	}

	/**
	 * Return the name of debug target
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#getName()
	 */
	public String getName() throws DebugException {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getName");
		return VoiceXMLDebugModelMessages.getString("VoiceXML_Browser_Session_52"); //$NON-NLS-1$
	}

	/**
	 * Return supported breakpoints in the debug target
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#supportsBreakpoint(org.eclipse.debug.core.model.IBreakpoint)
	 */

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.supportsBreakpoint");
		// Only VoiceXML breakpoints are offered to this target.
		return (breakpoint instanceof IVoiceXMLBreakpoint);
	}

	/**
	 * Find the variable in the available threads
	 * 
	 * @param varName
	 * @return ECMAScriptVariable
	 */
	public ECMAScriptVariable findVariable(String varName)
			throws DebugException {
		// Asks each thread in turn and returns the first match, or null if no thread knows the
		// name.
		IThread threads[] = getThreads();

		for (int i = 0; i < threads.length; i++) {
			ECMAScriptVariable v = ((VoiceXMLThread) threads[i])
					.findVariable(varName);

			if (v != null) {
				return v;
			}
		}

		return null;
	}

	/**
	 * Class objects for getAdapter, looked up by name on first use and kept for later calls.
	 */
	static Class debugTargetClass;
	static Class voiceXMLDebugTargetClass;
	static Class launchClass;

	/**
	 * Return adapter for the object
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		VoiceXMLDebugModelPlugin.debugMsg("VoiceXMLDebugTarget.getAdapter("
				+ adapter.getName() + ")");

		// The target adapts to itself as IDebugTarget or VoiceXMLDebugTarget and to its launch as
		// ILaunch; any other type goes to the superclass.
		if (adapter == (debugTargetClass == null ? (debugTargetClass = classForName("org.eclipse.debug.core.model.IDebugTarget"))
				: debugTargetClass)) {
			return this;
		}

		if (adapter == (voiceXMLDebugTargetClass == null ? (voiceXMLDebugTargetClass = classForName("com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget"))
				: voiceXMLDebugTargetClass)) {
			return this;
		}

		if (adapter == (launchClass == null ? (launchClass = classForName("org.eclipse.debug.core.ILaunch"))
				: launchClass)) {
			return getLaunch();
		}

		return super.getAdapter(adapter);
	}

	/**
	 * Traditional method of debugging - debug target
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement
	 */
	public boolean canTerminate() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.canTerminate");
		return !isTerminated();
	}

	/**
	 * Return if debug element is terminated
	 * 
	 * @see org.eclipse.debug.core.model.IDebugElement
	 */
	public boolean isTerminated() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.isTerminated "
						+ (state == TERMINATED));
		return (state == TERMINATED);
	}

	/**
	 * Called by User to init Terminate VoiceXMLBrowserNode
	 */
	public void terminate() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("#### VoiceXMLDebugTarget.terminate()");


		// Synchronized so a second caller waits and then finds canTerminate false.
		synchronized (this) {
			if (canTerminate()) {
				VoiceXMLDebugModelPlugin
						.debugMsg("#### VoiceXMLDebugTarget.terminate() - Terminating the DebugTarget");
				// Set first so nested calls through canTerminate do nothing while the rest of the
				// shutdown runs.
				state = TERMINATED;

				// Stops the browser, ending the call first if one is still live.
				if (canTerminateSim()) {
					terminateSim();
				}

				removeAllThreads();
				docMgr.clear();
				cleanupTempWorkspace();

				// Polls once a second while threads remain, at most 14 times, since retryCount
				// runs from 1 to 14 before the loop stops.
				int retryCount = 0;
				while (hasThreads() && ++retryCount < 15) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// This TERMINATE event reaches handleTargetEvent, which later detaches the
				// processes and the launch.
				fireTerminateEvent();
			}
			VoiceXMLDebugModelPlugin
					.debugMsg("#### VoiceXMLDebugTarget.terminate() - exiting");
		}
	}

	/**
	 * Return if the Simulator is terminated.
	 */
	protected boolean isSimTerminated() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.isNodeTerminated()=" // $NON-NLS-1$
						+ (simState == TERMINATED));
		return simState == TERMINATED;
	}

	/**
	 * Return if the Simulator can be terminated.
	 */
	protected boolean canTerminateSim() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.canTerminateNode()=" + !isSimTerminated()); // $NON-NLS-1$
		return !isSimTerminated();
	}

	/**
	 * Terminate the Simulator
	 */
	protected void terminateSim() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.terminateNode()"); // $NON-NLS-1$

		// The call is ended before the proxy is stopped.
		if (canTerminateCall()) {
			terminateCall();
		}

		dbgProxy.stop();
	}

	/**
	 * Return if the VoiceXML Call is terminated
	 */
	protected boolean isCallTerminated() {
		VoiceXMLDebugModelPlugin.debugMsg(
				"VoiceXMLDebugTarget.isCallTerminated()=" +
				 ((callState == DISCONNECTED) ||
							(callState == DISCONNECTING)));
		// DISCONNECTING counts as terminated, so a call already being ended is not ended again.
		return ((callState == DISCONNECTED) || (callState == DISCONNECTING));
	}

	/**
	 * Returns if the VoiceXML Call can be terminated
	 */
	protected boolean canTerminateCall() {
		VoiceXMLDebugModelPlugin.debugMsg(
				"VoiceXMLDebugTarget.canTerminateCall()=" + !isCallTerminated());
		return !isCallTerminated();
	}

	/**
	 * Terminate the VoiceXML Call
	 */
	protected void terminateCall() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.terminateCall()"); // $NON-NLS-1$
		if (canTerminateCall()) {
			// Marked DISCONNECTING at once; msgDisconnected later sets DISCONNECTED.
			callState = DISCONNECTING;
			if (fSimPhoneDisconnect) {
				// The hang-up runs on its own thread so this caller does not wait on the phone
				// view.
				Thread th = new Thread(new Runnable() {
					public void run() {
						hangUp();
					}
				});

				th.start();
			} else {
				dbgProxy.disconnect();
			}
		}
	}

	/**
	 * Cleanup threads and tempdir
	 */
	protected void cleanup() throws DebugException {
		// Same cleanup as terminate, but without changing state or firing events.
		removeAllThreads();
		docMgr.clear();
		cleanupTempWorkspace();
	}

	/**
	 * Runs asynchronously after a TERMINATE event for the target: unregisters the listener,
	 * detaches and terminates the launch's processes, and, when fRemoveLaunchOnTerminate is set,
	 * removes the target and the launch from the launch manager. A DebugException is ignored so
	 * the removal still happens.
	 */
	private void onTerminatedEvent() {
		dispose(); // unregister the event listener

		try {
			IProcess ps[] = launch.getProcesses();
			for (int i = 0; i < ps.length; i++) {
				launch.removeProcess(ps[i]);
			}
			launch.terminate();

		} catch (DebugException e) {
			// ignore
		}

		if (fRemoveLaunchOnTerminate) {
			launch.removeDebugTarget(this);
			DebugPlugin.getDefault().getLaunchManager()
					.removeLaunch(launch);
		}
	}

	/**
	 * Name of the temporary project for this launch, or an empty string when the configuration has
	 * none.
	 */
	public String getTempWorkspace() throws CoreException {
		String projName = getLaunch().getLaunchConfiguration().getAttribute(
				"com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR", "");

		return projName;
	}

	protected void cleanupTempWorkspace() {
		ILaunchConfiguration conf = getLaunch().getLaunchConfiguration();

		boolean delete = true;

		try {
			// Outside plugin shutdown the configuration attribute, default true, and the option
			// KEEP_TEMP_WORKSPACE_ON_TERMINATE both decide; during shutdown only
			// KEEP_TEMP_WORKSPACE_ON_SHUTDOWN does. An option value of "true", in any letter case,
			// keeps the project.
			if (!VoiceXMLDebugModelPlugin.getDefault().isShuttingDown()) {
				delete = conf.getAttribute(
						"com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE",
						true);
				delete &= !"true".equalsIgnoreCase(VoiceXMLDebugModelPlugin
						.getDefault().getOption(
								"KEEP_TEMP_WORKSPACE_ON_TERMINATE",
								"false"));
			} else {
				delete = !"true"
						.equalsIgnoreCase(VoiceXMLDebugModelPlugin
								.getDefault().getOption(
										"KEEP_TEMP_WORKSPACE_ON_SHUTDOWN",
										"false"));
			}

			String projName = getTempWorkspace();
			// An empty name means there is no temporary project, so nothing is deleted. Example:
			// outside shutdown, with the attribute true and KEEP_TEMP_WORKSPACE_ON_TERMINATE set
			// to "TRUE", delete becomes false and the project stays.
			if (delete && (projName.length() > 0)) {
				// delete the temporary project together with its content
				IResource project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(projName);
				// Removes the project's contents on disk as well; a CoreException from here is
				// ignored.
				project.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT, null);
			}

		} catch (CoreException e) {
		}
	}

	/**
	 * Remove all threads
	 * 
	 */
	protected void removeAllThreads() throws DebugException {
		// Terminates each non-null thread; the threads array itself is emptied only when delThread
		// handles a thread's TERMINATE event.
		if (hasThreads()) {
			IThread[] frames = getThreads();
			for (int i = 0; i < frames.length; i++) {
				VoiceXMLThread t = (VoiceXMLThread) (frames[i]);

				if (t != null) {
					t.terminate();
				}
			}
		}
	}

	/**
	 * Resuming the whole debug target is not supported.
	 */
	public boolean canResume() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.canResume");

		return false;
	}

	/**
	 * Suspending the whole debug target is not supported.
	 */
	public boolean canSuspend() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.canSuspend");

		return false;
	}

	/**
	 * The debug target itself is never reported as suspended
	 */
	public boolean isSuspended() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.isSuspended()="
						+ (state == SUSPENDED));

		return false;
	}

	/**
	 * Resume the simulator through the debug proxy.
	 * 
	 */
	public synchronized void wvxResume() throws DebugException {
		// With a call not fully disconnected the browser is always resumed; after disconnection
		// only a suspended browser is. Either way simState becomes RUNNING.
		if (callState != DISCONNECTED) {
			dbgProxy.resume();
		} else if (simState == SUSPENDED) {
			dbgProxy.resume();
		}

		simState = RUNNING;
	}

	public void resume() throws DebugException {
	}

	/**
	 * Suspend the target VoiceXML Session. Sets the debug variable to true and
	 * suspends the first thread.
	 */
	public void suspend() throws DebugException {
		if (canSuspend()) {
			debug = true;

			if (hasThreads()) {
				threads[0].suspend();
			}
		}
	}

	/**
	 * NOT USED
	 * 
	 * @see org.eclipse.debug.core.IBreakpointListener
	 */
	public void breakpointAdded(IBreakpoint breakpoint) {
		VoiceXMLDebugModelPlugin.debugMsg(
				"VoiceXMLDebugTarget.breakpoint added:"
						+ breakpoint.toString());
	}

	/**
	 * NOT USED
	 * 
	 * @see org.eclipse.debug.core.IBreakpointListener
	 */
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.breakpointRemoved");
	}

	/**
	 * NOT USED
	 * 
	 * @see org.eclipse.debug.core.IBreakpointListener
	 */
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.breakpointChanged");
	}

	/**
	 * Disconnect is not supported by this target
	 * 
	 * @see IDebugTarget
	 */
	public boolean canDisconnect() {
		VoiceXMLDebugModelPlugin
		.debugMsg("VoiceXMLDebugTarget.canDisconnect(false)");
		return false;
	}

	/**
	 * Leave debug mode and resume the first thread
	 */
	public void disconnect() throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("#### VoiceXMLDebugTarget.disconnect");
		// Clearing debug stops document callbacks from reaching docMgr and makes the new-file
		// breakpoint property read as false.
		debug = false;
		
		if (hasThreads()) {
			if (threads[0].canResume()) {
				threads[0].resume();
			}
		}
	}

	/**
	 * The target is never reported as disconnected
	 * 
	 * @see org.eclipse.debug.core.model.IDebugTarget#isDisconnected()
	 */
	public boolean isDisconnected() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.isDisconnected");

		return false;
	}

	public boolean supportsStorageRetrieval() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.supportsStorageRetrieval");
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length)
			throws DebugException {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.getMemoryBlock");
		return null;
	}

	/**
	 * NOT USED
	 */
	public void setIProcess(IProcess process) {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.setIProcess");
	}

	/**
	 * Return stack
	 * 
	 */
	public IVTLocation[] getStack() {
		return stack;
	}

	/**
	 * Evaluate expression
	 * 
	 */
	public String eval(String expr) {
		// Returns the proxy's result as a string, or null when there is no proxy, the result is
		// null or the evaluation fails.
		if (dbgProxy != null) {
			try {
				Object obj = dbgProxy.eval(expr);
				if (obj == null) {
					return null;
				}
				String result = obj.toString();
				return result;
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Get property names for object/expr
	 * 
	 */
	public String[] getPropertyNames(String expr) {
		String[] propertyNames = null;
		if (dbgProxy != null) {
			try {
				// Any failure from the proxy terminates the whole target, and null is returned.
				propertyNames = dbgProxy.getPropertyNames(expr);
			} catch (Exception e) {
				e.printStackTrace();

				try {
					terminate();
				} catch (DebugException ex) {
					ex.printStackTrace();
				}
			}
		}
		return propertyNames;
	}

	public VoiceXMLNewFileBreakpoint findNewFileBreakpoint() {
		// Returns the first new-file breakpoint registered for this model, or null if there is
		// none.
		String modelId = getModelIdentifier();
		IBreakpoint[] nfbps = DebugPlugin.getDefault()
				.getBreakpointManager().getBreakpoints(modelId);
		for (int i = 0; i < nfbps.length; i++) {
			if (nfbps[i] instanceof VoiceXMLNewFileBreakpoint) {
				return (VoiceXMLNewFileBreakpoint) nfbps[i];
			}
		}

		return null;
	}

	public void setBreakOnNewFileProperty(boolean flag) {
		// Has effect only in debug mode; a CoreException is ignored.
		if (debug == false) {
			return;
		}
		try {
			VoiceXMLNewFileBreakpoint nfbp = findNewFileBreakpoint();
			if (nfbp != null) {
				nfbp.setEnabled(flag);
			}
		} catch (CoreException e) {
		}
	}

	public boolean getBreakOnNewFileProperty() {
		// False outside debug mode, when no new-file breakpoint exists, or when reading it fails.
		if (debug == false) {
			return false;
		}
		try {
			VoiceXMLNewFileBreakpoint nfbp = findNewFileBreakpoint();
			if (nfbp == null) {
				return false;
			}
			return nfbp.isEnabled();
		} catch (CoreException e) {
		}

		return false;
	}

	public ILaunch getLaunch() {
		VoiceXMLDebugModelPlugin //$NON-NLS-1$
				.debugMsg("getLaunch");
		return launch;
	}

	/**
	 * Bring up the simulator view, which is called SIMPhone
	 * 
	 */
	public void displaySimView() {
		try {

			IWorkbench iw = PlatformUI.getWorkbench();

			// Uses the first workbench window; syncExec blocks the caller until the view is shown
			// on the UI thread, and any failure is only printed.
			IWorkbenchWindow[] iww = iw.getWorkbenchWindows();

			final IWorkbenchPage iwp = iww[0].getActivePage();

			final IWorkbenchWindow fIwWindow = iww[0];
			fIwWindow.getShell().getDisplay().syncExec(new Runnable() {
				public void run() {
					try {
						iwp.showView("com.ibm.voicetools.sipclient.views.SIMPhone");
					} catch (PartInitException e1) {
						e1.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call this to make the call to the server
	 * 
	 */
	public boolean makeCall() {
		return SIMPhone.makeCall();
	}

	/**
	 * Hang up the simulator phone
	 */
	public boolean hangUp() {
		return SIMPhone.hangUp();
	}

	public DocManager getDocManager() {
		return docMgr;
	}

	/**
	 * Called when the call is connected; creates the debug thread
	 */
	public void msgRunning() {
		// The new thread is not kept here; threads is filled only by addThread, which runs on a
		// CREATE event from a VoiceXMLThread.
		simState = RUNNING;
		new VoiceXMLThread(this);
		wvxLogMessage(VoiceXMLDebugModelMessages.getString("INFO_Call_is_connected")); //$NON-NLS-1$
	}

	/**
	 * Disconnects when the server is terminated
	 */
	public void msgStopped() {
		// The proxy is disconnected first, then the call is marked disconnected and the threads
		// are terminated.
		dbgProxy.disconnect();
		msgDisconnected();
		wvxLogMessage(VoiceXMLDebugModelMessages.getString("INFO_Call_has_terminated")); //$NON-NLS-1$
	}

	public void msgError(Map params){
		// CAUSE must be present, since new String(null) throws NullPointerException; EXTRA_INFO is
		// optional and, when present, picks the two-argument message.
		String cause = (String) params.get("CAUSE"); //$NON-NLS-1$
		String extraInfo = (String) params.get("EXTRA_INFO"); //$NON-NLS-1$
		String msg;
		if (extraInfo == null) {
			msg = VoiceXMLDebugModelMessages.getFormattedString("ERROR_Cause_{0}", new String(cause)); //$NON-NLS-1$
		} else {
			msg = VoiceXMLDebugModelMessages.getFormattedString("ERROR_Cause_{0}_Info_{1}", new Object[]{new String(cause), new String(extraInfo)}); //$NON-NLS-1$
		}
		wvxLogMessage(msg);
	}

	/**
	 * Callback when a document is loaded. Passed to the document manager in
	 * debug mode
	 * 
	 * @param params
	 */
	public void msgDocLoaded(Map params) {
		// The load is always logged; tracking in docMgr happens only in debug mode.
		String docURI = (String) params.get("URI"); //$NON-NLS-1$
		wvxLogMessage((VoiceXMLDebugModelMessages.getFormattedString("DOCUMENT_LOADED_{0}", new String(docURI)))); //$NON-NLS-1$

		if (debug) {
			docMgr.msgDocLoaded(params);
		}
	}

	/**
	 * Callback when a document is unloaded. Passed to the document manager in
	 * debug mode
	 * 
	 * @param params
	 */
	public void msgDocUnloaded(Map params) {
		String docURI = (String) params.get("URI"); //$NON-NLS-1$
		wvxLogMessage((VoiceXMLDebugModelMessages.getFormattedString(
				"DOCUMENT_UNLOADED_{0}", new String(docURI)))); //$NON-NLS-1$

		if (debug) {
			docMgr.msgDocUnloaded(params);
		}
	}

	/**
	 * Called when the browser reports a breakpoint; resumes it unless the
	 * thread stops at the location.
	 * 
	 * @param stack
	 */
	public synchronized void msgBreakpoint(IVTLocation[] stack) {
		// Here true means resume: the browser is let go when the target is terminated or when
		// onBreakpointEvent says so. Example: the first breakpoint of a call returns true and is
		// resumed; a later one where the thread stops returns false and the browser stays paused.
		boolean stop = true;

		if (!isTerminated()) {
			stop = onBreakpointEvent(stack);
		}

		if (stop) {
			try {
				wvxResume();
			} catch (DebugException e) {
				e.printStackTrace();
			}
		}
	}

	public void msgTurnOutput(Map params) {
		// Logs a header line, then the RESULT value prefixed with three dots; a missing RESULT
		// prints as "...null".
		String output = (String) params.get("RESULT"); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();

		sb.append(VoiceXMLDebugModelMessages.getString("VXML-TURN-OUTPUT") + "\n");
		sb.append("..." + output + "\n");
		wvxLogMessage(sb.toString());
	}

	/**
	 * Log the active grammars and recognition results of an input turn
	 * 
	 * @param params
	 */
	public void msgTurnInput(Map params) {
		// ACTIVE_GRAMMARS is a String array, and RESULT_DETAILS a list of String arrays holding
		// input, mode, semantic and confidence in that order.
		String activeGrammars[] = (String[]) params.get("ACTIVE_GRAMMARS");
		String output = (String) params.get("RESULT"); //$NON-NLS-1$
		List inputs = (List) params.get("RESULT_DETAILS"); //$NON-NLS-1$
		StringBuffer sb = new StringBuffer();

		sb.append(VoiceXMLDebugModelMessages.getString("VXML-TURN-INPUT") + "\n");
		sb.append(VoiceXMLDebugModelMessages.getString("ACTIVE_GRAMMAR_FILES"));
		// A null or empty array prints NONE; otherwise grammars are numbered from zero, for
		// example "...[0] - main.grxml".
		if (activeGrammars == null || activeGrammars.length <= 0) {
			sb.append(VoiceXMLDebugModelMessages.getString("NONE") + "\n");
		} else {
			sb.append("\n");
			Object msgParms[] = null;
			for (int i = 0; i < activeGrammars.length; i++) {
				msgParms = new Object[] { new Integer(i),
						new String(activeGrammars[i]) };
				sb.append(MessageFormat.format("...[{0}] - {1}\n", msgParms));
			}
		}
		sb.append(VoiceXMLDebugModelMessages.getFormattedString("RESULT", String.valueOf(output)) + "\n");

		int iterations = 0;
		
		// Details are listed only when both RESULT and RESULT_DETAILS are present, and each entry
		// needs at least four elements.
		if (output==null) {
			iterations = 0;
		} else if (inputs==null) {
			iterations = 0;
		} else {
			iterations = inputs.size();
		}

		if (iterations > 0) {
			for (int i = 0; i < iterations; i++) {
				String str[] = (String[]) inputs.get(i);
				String input = str[0];
				String mode = str[1];
				String symantic = str[2];
				String confidence = str[3];
				sb.append(VoiceXMLDebugModelMessages.getFormattedString("INPUT", new String(input)) + "\n");
				sb.append(VoiceXMLDebugModelMessages.getFormattedString("MODE", new String(mode)) + "\n");
				sb.append(VoiceXMLDebugModelMessages.getFormattedString("SYMANTIC", new String(symantic)) + "\n");
				sb.append(VoiceXMLDebugModelMessages.getFormattedString("CONFIDENCE", new String(confidence)) + "\n");
			}

		}

		sb.append("\n");

		wvxLogMessage(sb.toString());
	}

	/*
	 * Sends a message to the log listener on local port 2703
	 */
	public synchronized void wvxLogMessage(String msg) {
		Socket socket = null;
		OutputStream os = null;
		try {
			socket = new Socket("localhost", 2703);
			os = socket.getOutputStream();
			byte bb[] = msg.getBytes("UTF-8");
			os.write(bb);
			os.flush();
			os.close();
			socket.close();
		} catch (Exception ex2) {
			// ignore, no log listener available
		} finally {
			// Closes again in case a step failed before the close calls in the try block.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void msgDisconnected() {
		VoiceXMLDebugModelPlugin
				.debugMsg("VoiceXMLDebugTarget.msgDisconnected() - nodeState=TERMINATED");
		// Marks the call ended and terminates any thread; a DebugException here is ignored.
		callState = DISCONNECTED;

		try {
			if (hasThreads()) {
				// Terminate the threads
				removeAllThreads();
			}
		} catch (DebugException e) {
		}
	}

	private void msgDisconnecting() {
	}

	private void msgMediaChanged() {
		wvxLogMessage(VoiceXMLDebugModelMessages.getString("Media_Change_Event")); //$NON-NLS-1$
	}

	private void msgConnected() {
		callState = CONNECTED;
	}

	private void msgConnecting() {
	}

	/**
	 * Only one thread is kept, so a CREATE while one exists is ignored. notify wakes
	 * onBreakpointEvent if it is waiting; the caller, handleDebugEvents, holds this object's
	 * monitor as notify requires.
	 */
	protected void addThread(VoiceXMLThread thread) {
		if ((threads == null) || (threads.length == 0)) {
			VoiceXMLThread[] ts = new VoiceXMLThread[1];
			ts[0] = thread;
			threads = ts;
			fireChangeEvent(DebugEvent.CONTENT);
			this.notify();
		}
	}

	/**
	 * Clears the thread, refreshes the views, waits one second, fires a resume event and re-arms
	 * firstSessionBreakpoint for the next call.
	 */
	protected void delThread(VoiceXMLThread thread) {
		threads = new VoiceXMLThread[0];
		fireChangeEvent(DebugEvent.CONTENT);

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		fireResumeEvent(DebugEvent.UNSPECIFIED);
		firstSessionBreakpoint = true;

		// With terminate-on-hang-up the whole target is ended later through asyncExec; otherwise
		// only the call is ended and the target stays alive.
		if (fTerminateOnHangUp) {
			DebugPlugin.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						if (canTerminate()) {
							terminate();
						}
					} catch (DebugException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			try {
				terminateCall();
			} catch (DebugException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * handle proxy and vxi debug events
	 */
	private synchronized void handleProxyEvent(DebugEvent event) {
		int kind = event.getKind();
		int detail = event.getDetail();
		Object data = event.getData();

		// Unknown detail codes are ignored; each known code hands the event data, cast to the type
		// its callback expects, to one callback.
		switch (detail) {
		case 100: // remote connecting
			msgConnecting();
			break;
		case 101: // remote connected
			msgConnected();
			break;
        case 102: // remote media changed
            msgMediaChanged();
            break;
		case 103: // remote disconnecting
			msgDisconnecting();
			break;
		case 104: // remote disconnected
			msgDisconnected();
			break;

		case 105: // target running
			msgRunning();
			break;
		case 106: // target stopped
			msgStopped();
			break;
		case 107: // target error
			msgError((Map)data);		
			break;
			
		case 108: // browser print
			wvxLogMessage((String) data);
			break;
		case 109: // browser breakpoint

			msgBreakpoint((IVTLocation[]) data);

			break;
		case 110: // browser turn input
			msgTurnInput((Map) data);

			break;
		case 111: // browser turn output
			msgTurnOutput((Map) data);

			break;
		case 112: // browser document loaded
			msgDocLoaded((Map) data);

			break;
		case 113: // browser document unloaded
			msgDocUnloaded((Map) data);

			break;
		default:
			break;
		}
	}

	private void handleThreadEvent(DebugEvent event) {
		int kind = event.getKind();
		int detail = event.getDetail();
		Object data = event.getData();
		VoiceXMLThread thread = (VoiceXMLThread) event.getSource();

		// A thread's RESUME also resumes the browser, CREATE adds the thread and TERMINATE removes
		// it; other kinds are ignored.
		switch (kind) {
		case DebugEvent.RESUME:
			try {
				wvxResume();
			} catch (DebugException e) {
				e.printStackTrace();
			}
			break;
		case DebugEvent.CREATE:
			addThread(thread);
			break;
		case DebugEvent.TERMINATE:
			delThread(thread);
			break;
		}

	}

	private void handleTargetEvent(DebugEvent event) {
		int kind = event.getKind();
		int detail = event.getDetail();
		Object data = event.getData();
		VoiceXMLDebugTarget dbgTarget = (VoiceXMLDebugTarget) event.getSource();

		// Reacts to a TERMINATE from any VoiceXMLDebugTarget by running onTerminatedEvent for this
		// target asynchronously, after the current event dispatch.
		switch (kind) {
		case DebugEvent.TERMINATE:
			DebugPlugin.getDefault().asyncExec(new Runnable() {
				public void run() {

					onTerminatedEvent();
				}
			});
			break;
		}

	}

	private void handleProcessEvent(DebugEvent event) {
		int kind = event.getKind();
		int detail = event.getDetail();
		Object data = event.getData();
		IProcess dbgProcess = (IProcess) event.getSource();

		// Only a process's TERMINATE is handled.
		switch (kind) {
		case DebugEvent.TERMINATE:
			ILaunch launch = dbgProcess.getLaunch();
			ILaunchConfiguration conf = launch.getLaunchConfiguration();

			// only VoiceXML launches terminate their debug target
			if (VoiceXMLDebugModelPlugin.getDefault().isVoiceXMLLaunchConfigType(conf) ||
					VoiceXMLDebugModelPlugin.getDefault().isVoiceXMLJavaServerPageLaunchConfigType(conf)) {
				// The admin client is told the stop was requested before the launch's debug target
				// is terminated asynchronously.
				WASAdminClient wascl = WASAdminClient.getInstance(); 
				wascl.setTerminateByRequest();

				final IDebugTarget dt = launch.getDebugTarget();
				if (dt!=null && dt.canTerminate()) {
					DebugPlugin.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								dt.terminate();
							} catch (DebugException e) {
								e.printStackTrace();
							}
						}
					});					
				}
			}
			break;
		}
	}

	/**
	 * Synchronized, so every handler runs holding this object's monitor; onBreakpointEvent's wait
	 * gives it up while waiting for a thread. Events are routed by source type, the first match
	 * wins, and sources of other types are ignored.
	 */
	public synchronized void handleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			Object source = events[i].getSource();
			int kind = events[i].getKind();
			int detail = events[i].getDetail();
			if (source instanceof IDebugProxy) {

				handleProxyEvent(events[i]);
			} else if (source instanceof VoiceXMLThread) {
				handleThreadEvent(events[i]);
			} else if (source instanceof VoiceXMLDebugTarget) {
				handleTargetEvent(events[i]);
			} else if (source instanceof IProcess) {
				handleProcessEvent(events[i]);
			}
		}
	}

	private String dbgEventToString(int detail) {
		switch (detail) {
		case DebugEvent.CLIENT_REQUEST:
			return " DETAIL(CLIENT_REQUEST)";
		case DebugEvent.CONTENT:
			return " DETAIL(CONTENT)";
		case DebugEvent.EVALUATION:
			return " DETAIL(EVALUATION)";
		case DebugEvent.EVALUATION_IMPLICIT:
			return " DETAIL(EVALUATION_IMPLICIT)";
		case DebugEvent.STATE:
			return " DETAIL(STATE)";
		default:
			break;
		}
		
		switch (detail) {

		case DebugEvent.UNSPECIFIED:
			return " KIND(UNSPECIFIED)";

		case DebugEvent.RESUME:
			return " KIND(RESUME/STEP_INTO)";

		case DebugEvent.SUSPEND:
			return " KIND(SUSPEND/STEP_OVER)";

		case DebugEvent.CREATE:
			return " KIND(CREATE/STEP_RETURN)";

		case DebugEvent.TERMINATE:
			return " KIND(TERMINATE/STEP_END)";

		case DebugEvent.CHANGE:
			return " KIND(CHANGE/BREAKPOINT)";

		default:
			break;
		}

		return " DETAIL(UNKNOWN)";
	}

	/**
	 * Get a class named by a string
	 */
	static Class classForName(String s) {
		// Turns a missing class into NoClassDefFoundError so getAdapter needs no checked exception
		// handling.
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * ECMAScript function returning the type name of a variable
	 */
	private static final String getVarTypeFn = "application.com_ibm_voicetools_getVarType = "
			+ "function com_ibm_voicetools_getVarType(variable){" //$NON-NLS-1$
			+ "var varType;" //$NON-NLS-1$
			+ "try{" //$NON-NLS-1$
			+ "varType=typeof(variable);" //$NON-NLS-1$
			+ "if(variable==null){varType=\"Null\";}" //$NON-NLS-1$
			+ "else if(varType==\"number\"){varType=\"Number\";}" //$NON-NLS-1$
			+ "else if(varType==\"string\"){varType=\"String\";}" //$NON-NLS-1$
			+ "else if(varType==\"boolean\"){varType=\"Boolean\";}" //$NON-NLS-1$
			+ "else if(varType==\"function\"){varType=\"Function\";}" //$NON-NLS-1$
			+ "else if(varType==\"object\"){varType=\"Object\";}" //$NON-NLS-1$
			+ "else{varType=\"Undefined\";}" //$NON-NLS-1$
			+ "}" //$NON-NLS-1$
			+ "catch(err){varType=\"Undefined\";}" //$NON-NLS-1$
			+ "return varType;" + "}"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String prtVarFn = "application.com_ibm_voicetools_printVar = "
			+ "function com_ibm_voicetools_printVar(varName,variable){" //$NON-NLS-1$
			+ "var varValue;" //$NON-NLS-1$
			+ "var varType;" //$NON-NLS-1$
			+ "var returnVal;" //$NON-NLS-1$
			+ "varType=application.com_ibm_voicetools_getVarType(variable);" //$NON-NLS-1$
			+ "varValue=application.com_ibm_voicetools_printVarValue(varName,variable);" //$NON-NLS-1$
			+ "if((varType==\"String\")&&(varValue!=\"null\")&&(varValue!=\"undefined\")){" //$NON-NLS-1$
			+ "varValue=\"'\"+varValue+\"'\";" //$NON-NLS-1$ //$NON-NLS-2$
			+ "}" + "returnVal=varType+\" \"+varName+\"=\"+varValue;" //$NON-NLS-1$ //$NON-NLS-2$
			+ "return returnVal;" + "}"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String prtVarValueFn = "application.com_ibm_voicetools_printVarValue = "
			+ "function com_ibm_voicetools_printVarValue(varName,variable){" //$NON-NLS-1$
			+ "var varValue;" //$NON-NLS-1$
			+ "var subVarName;" //$NON-NLS-1$
			+ "var subVarValue;" //$NON-NLS-1$
			+ "var varType;" //$NON-NLS-1$
			+ "var len;" //$NON-NLS-1$
			+ "var i;" //$NON-NLS-1$
			+ "var idx;" //$NON-NLS-1$
			+ "var varTypeOf;" //$NON-NLS-1$
			+ "varTypeOf=typeof variable;" //$NON-NLS-1$
			+ "varValue=\"\";" //$NON-NLS-1$
			+ "varType=application.com_ibm_voicetools_getVarType(variable);" //$NON-NLS-1$
			+ "if(varType==\"Null\"){varValue=\"null\";}" //$NON-NLS-1$
			+ "else if(varType==\"Undefined\"){varValue=\"undefined\";}" //$NON-NLS-1$
			+ "else if(varType==\"Boolean\"||varType==\"Number\"||varType==\"String\"){varValue=variable;}" //$NON-NLS-1$
			+ "else if(varType==\"Array\")" //$NON-NLS-1$
			+ "{" //$NON-NLS-1$
			+ "len=variable.length;" //$NON-NLS-1$
			+ "if(len>0)" //$NON-NLS-1$
			+ "{" //$NON-NLS-1$
			+ "for(idx=0;idx<len;idx++)" //$NON-NLS-1$
			+ "{" //$NON-NLS-1$
			+ "subVarName=varName+\"[\"+idx+\"]\";" //$NON-NLS-1$ //$NON-NLS-2$
			+ "subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[idx]);" //$NON-NLS-1$
			+ "varValue=varValue+\"{\"+subVarValue+\"}\";" //$NON-NLS-1$ //$NON-NLS-2$
			+ "}" //$NON-NLS-1$
			+ "}" //$NON-NLS-1$
			+ "else" //$NON-NLS-1$
			+ "{" //$NON-NLS-1$
			+ "varValue=\"null\";" //$NON-NLS-1$
			+ "}" //$NON-NLS-1$
			+ "}" //$NON-NLS-1$
			+ "else if(typeof variable==\"object\")" //$NON-NLS-1$
			+ "{" //$NON-NLS-1$
			+ "for(i in variable)" //$NON-NLS-1$
			+ "{" //$NON-NLS-1$
			+ "subVarName=varName+\".\"+i;" //$NON-NLS-1$ //$NON-NLS-2$
			+ "subVarValue=application.com_ibm_voicetools_printVar(subVarName,variable[i]);" //$NON-NLS-1$
			+ "varValue=varValue+\"{\"+subVarValue+\"}\";" //$NON-NLS-1$ //$NON-NLS-2$
			+ "}" //$NON-NLS-1$
			+ "}" //$NON-NLS-1$
			+ "else{varValue=variable;}" //$NON-NLS-1$
			+ "if(varValue==null){varValue=\"null\";}" //$NON-NLS-1$
			+ "return varValue;" + "}"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String prtEvalValueFn = "application.com_ibm_voicetools_printEvalValue = "
			+ "function com_ibm_voicetools_printEvalValue(evalString){" //$NON-NLS-1$
			+ "var tmpVar;" //$NON-NLS-1$
			+ "var varType;" //$NON-NLS-1$
			+ "var varValue;" //$NON-NLS-1$
			+ "tmpVar=eval(evalString);" //$NON-NLS-1$
			+ "varType=application.com_ibm_voicetools_getVarType(tmpVar);" //$NON-NLS-1$
			+ "varValue=application.com_ibm_voicetools_printVarValue(\"tmpVar\",tmpVar);" //$NON-NLS-1$
			+ "return varType+\" \"+varValue;" //$NON-NLS-1$
			+ "}"; //$NON-NLS-1$
}
