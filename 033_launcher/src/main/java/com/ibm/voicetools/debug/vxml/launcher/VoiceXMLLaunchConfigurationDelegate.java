/*
 * Turns a launch configuration into a running VoiceXML session: it resolves the start document
 * URL, makes sure a local voice server is running, optionally configures and starts a debug proxy,
 * optionally places a simulated call, and finally registers the new debug target with the launch.
 * The delegate also listens to the server-start job, so done() can set a flag under the instance
 * lock while launch polls that flag through isServerJobDone on its own thread.
 */
package com.ibm.voicetools.debug.vxml.launcher;

import com.ibm.voicetools.debug.vxml.launcher.sourcelookup.VoiceXMLSourceLocator;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugTarget;
import com.ibm.voicetools.debug.vxml.proxy.IDebugProxy;
import com.ibm.voicetools.debug.vxml.runtime.RuntimePlugin;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;
import com.ibm.voicetools.debug.vxml.runtime.actions.StartVoiceServerAction;
import com.ibm.voicetools.ide.utilities.ToolsURIProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;

/**
 * A VoiceXML launch configuration delegate for launching a VoiceXML
 * session in "debug" or "run" mode. <br>
 * 
 * There is a single configuration for VoiceXML launching.
 * <br><br>
 * The speech script must be a full path - i.e. <code>MODE_SPEECH_INPUT</code>
 * would return 2, and <code>ATTR_SPEECH_INPUT_FILE</code> would contain the path to the file
 * to use for a speech script in the workspace/filesystem.
 *
 */
public class VoiceXMLLaunchConfigurationDelegate implements ILaunchConfigurationDelegate, IJobChangeListener {
	// startURL is the URL of the VoiceXML document which was the subject of the
	// selection when the launch was invoked
	private String startURL = null;
	/**
	 * Set at the start of each launch, true only when the mode equals ILaunchManager.DEBUG_MODE;
	 * it forces the proxy on and selects the "debug" toolkit mode.
	 */
	private boolean fDebugMode = false;
	private String speechScript = null;
	/**
	 * Shared between the launch thread that polls it and the job thread that calls done(); every
	 * read and write happens inside synchronized(this).
	 */
	private boolean fServerJobFinished = false;
	/**
	 * Builds the start URL from VXML_SOURCE: in local mode the value is a filename encoded with
	 * encodeURIFromFilename, in remote mode it is a URL that is encoded and then parsed to check
	 * its form. Every failure becomes a CoreException with this plugin's id and a localized
	 * message.
	 */
	protected String getBrowserURLfromConfig(ILaunchConfiguration configuration) throws CoreException {
		String url = null;
		int mode = 1;
		String VXMLfile = null;
		String rawVXMLfile = null;
		boolean mode_local;
		try {			
			// MODE_LOCAL defaults to true, so a configuration without it is treated as a local
			// file.
			mode_local = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL", true);
			// If mode is local, set url to the local file (path should be set in selection)
			// else, set url to the remote url value entered by the user in the launch config
			if( mode_local) { // local mode
				VXMLfile = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", ""); //$NON-NLS-1$
			}else { // remote mode
				rawVXMLfile = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE", ""); //$NON-NLS-1$		
			}
		}
		catch (CoreException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Error_reading_configuration_data"), e)); //$NON-NLS-1$
		}
		// Only one of VXMLfile or rawVXMLfile was read, matching the branch taken here.
		if( mode_local ) {
			// A blank or whitespace-only name such as "  " is rejected before any encoding is
			// tried.
			if (VXMLfile == null || VXMLfile.trim().length() == 0) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_Filename"), null)); //$NON-NLS-1$
			}
			try {
				url = ToolsURIProcessor.encodeURIFromFilename(VXMLfile);
				if (url == null || url.trim().length() == 0) 
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_Filename"), null)); //$NON-NLS-1$
			}
			catch (NullPointerException e) {
				// A NullPointerException from the encoder is reported as the same invalid-filename
				// error as an empty result.
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_Filename"), e)); //$NON-NLS-1$
			}
		} else { // remote mode
			// a file: URL must point to a readable file
			if (rawVXMLfile.startsWith("file:")) {
				// For file: URLs the stream is opened and closed at once just to prove the file
				// exists and is readable; a missing file raises IOException, reported as an
				// invalid URL.
				InputStream is = null;
				try {
					URL rawURL = new URL(rawVXMLfile);
					is = rawURL.openStream();
					if (is != null) is.close();
				}
				catch (MalformedURLException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), e)); //$NON-NLS-1$
				}
				catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), e)); //$NON-NLS-1$
				}
			}
			// encode the URL and check that it is well formed
			url = ToolsURIProcessor.encodeURI(rawVXMLfile);
			// Parsing only validates the encoded string; the URL object itself plays no further
			// part, only a MalformedURLException matters.
			try {
				URL tURL = new URL(url);
			}
			catch (MalformedURLException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), e)); //$NON-NLS-1$
			}
			if (url == null || url.trim().length() == 0) 
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.voicetools.debug.vxml.launcher", 0, VXMLLauncherPluginMessages.getString("VoiceXMLLaunchConfigurationDelegate.Invalid_VoiceXML_URL"), null)); //$NON-NLS-1$
		}
		return url;
	}
	
	/**
	 * Returns the speech script
	 * or <code>null</code> if none.
	 */
	protected String getSpeechScript(ILaunchConfiguration configuration) throws CoreException {
		// Reads the script path only when MODE_SPEECH_INPUT is 2; for the default 0 or any other
		// value the result is null.
		int mode = 0;
		String script = null;
		try {
			mode = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);
			
			// mode 2 reads the speech input from a file
			if (mode == 2) {
				script = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_SPEECH_INPUT_FILE", (String)null);
				if (script != null)
					script = script.trim();
			}
		}
		catch (CoreException e) {
			// A read failure yields null instead of propagating, even though the method declares
			// CoreException.
			script = null;
		}
		return script;
	}

	/**
	 * Returns the raw speech input mode, or 0 when the attribute is absent or cannot be read.
	 */
	protected int getSpeechInputMode(ILaunchConfiguration configuration) throws CoreException {
		try {
			return configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.MODE_SPEECH_INPUT", 0);			
		}
		catch (CoreException e) {
			return 0;
		}		
	}

	/**
	 * Steps run in a fixed order: resolve the URL, install the source locator, drop old targets,
	 * ensure a local server, start the proxy, place the call, then add the target. Because the
	 * target is added last, a cancel or exception earlier leaves the launch without it.
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		fDebugMode = (mode.equals(ILaunchManager.DEBUG_MODE));
		
		// Resolving the URL first means an invalid source aborts the launch before any server or
		// proxy is touched.
		startURL = getBrowserURLfromConfig(configuration);
		// Callers may pass null; substituting a NullProgressMonitor lets later isCanceled and
		// subTask calls run unconditionally.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor
				.beginTask(
						VXMLLauncherPluginMessages.getString("Launching_Simulator_Environment"), -1); // //$NON-NLS-1$

		VoiceXMLSourceLocator locator = new VoiceXMLSourceLocator(configuration);
		launch.setSourceLocator(locator);
		monitor
				.subTask(VXMLLauncherPluginMessages.getString("Initializing_Launch_Configuration")); // //$NON-NLS-1$
		// Targets already attached to this launch are terminated when they allow it and removed,
		// so only the new target remains.
		IDebugTarget[] currentTargets = launch.getDebugTargets();
		if (currentTargets != null) {
			int numberOfcurrentTargets = currentTargets.length;
			int i = 0;
			for (i = 0; i < numberOfcurrentTargets; i++) {
				if (currentTargets[i].canTerminate()) {
					currentTargets[i].terminate();
				}
				launch.removeDebugTarget(currentTargets[i]);
			}
		}
		
		// Falls back to loopback when the host cannot be resolved; the value decides whether the
		// voice server is local and replaces a loopback proxy host.
		String hostLocalIP = "127.0.0.1";
		try{
			hostLocalIP      = InetAddress.getLocalHost().getHostAddress();       
		} catch (UnknownHostException unexpected) {
			hostLocalIP = "127.0.0.1";
		}
		
		IProcess process = null;

		
		//launch WebSphere Voice Server if necessary
		Job installJob = null;
		Job waitJob = null;

		String wvsServer = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_IP_ADDRESS", "127.0.0.1"); //$NON-NLS-1$
		int wvsPort = configuration.getAttribute("com.ibm.voicetools.debug.vxml.launcher.ATTR_WVS_PORT", 5070);
		//start a local WebSphere Voice Server, if it is not running
		if (wvsServer.equals("127.0.0.1") || wvsServer.equals(hostLocalIP)) {
		
			// Only a server configured as loopback or as this host's resolved address is checked
			// and started here; other addresses are left alone.
			monitor.subTask(VXMLLauncherPluginMessages.getString("Starting_Voice_Server")); //$NON-NLS-1$
			WASAdminClient was = WASAdminClient.getInstance();
			int status = was.getServerStatus();
			if (status != WASAdminClient.STARTED) {
				
				try {

					// Reset before scheduling so the loop below waits for this job's done() call,
					// not an earlier one.
					fServerJobFinished = false;
					installJob = (Job)new StartVoiceServerAction(VXMLLauncherPluginMessages.getString("Starting_Voice_Server")); //$NON-NLS-1$
					installJob.setUser(false);
					installJob.schedule(); 
					installJob.addJobChangeListener(this);
					// Polls every 2.5 s; the flag is checked before each sleep, so a job finishing
					// after 6 s is seen after three sleeps, at 7.5 s. Cancelling the monitor
					// cancels the job and leaves the loop.
					int delay = 2500; // 2.5 secs
					int count = 0;
					while (!isServerJobDone()) {
						if (monitor.isCanceled()) {
							installJob.cancel();
							break;
						}
						Thread.sleep(delay);
					}
				} catch(Exception e) {
					// Exceptions here are only printed; the status check below still decides
					// whether the launch fails.
					e.printStackTrace();
				}
				// A server still not started is an error unless the user cancelled; the message
				// gets the server log path appended, or stays plain if building that path throws.
				if (!monitor.isCanceled() && was.getServerStatus() != WASAdminClient.STARTED) {
					String msg = VXMLLauncherPluginMessages.getString("ERRORMSG_Unable_to_start_voice_server"); //$NON-NLS-1$
					try {
						msg += WASAdminClient.getInstance().getWAS51Path() + "/logs/" + RuntimePlugin.getDefault().getServerName(); //$NON-NLS-1$
					} catch (Exception sme) {
						sme.printStackTrace();
					}
					throw new CoreException(new Status(IStatus.ERROR, VXMLLauncherPlugin.getUniqueIdentifier(), IStatus.ERROR, msg, null));
				}
			}
		}
		// A cancel returns quietly without adding a target to the launch.
		if (monitor.isCanceled()) {
			if (process != null) {
				process.terminate();
			}
			return;
		}

		VoiceXMLDebugTarget target = new VoiceXMLDebugTarget(launch);
		// BREAK_ON_NEW_FILE defaults to false.
		boolean bBreakOnNewFile	= configuration
			.getAttribute("com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE", false);
		target.setBreakOnNewFileProperty(bBreakOnNewFile);
		boolean useProxyDefault =
			configuration.getAttribute(
				"com.ibm.voicetools.debug.vxml.launcher.ATTR_CALL_SIP_PROXY", true);

		// The proxy always runs in debug mode; in run mode only when ATTR_CALL_SIP_PROXY is true,
		// its default.
		if (fDebugMode || useProxyDefault) {
			monitor.subTask(VXMLLauncherPluginMessages.getString("Configuring_VoiceXML_Proxy_Server")); // //$NON-NLS-1$
			IDebugProxy proxy = target.getProxy();
			String proxyHost = configuration
				.getAttribute(
					"com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_IP_ADDRESS",
					"127.0.0.1"); //$NON-NLS-1$
			// A loopback proxy host is replaced with the resolved host address.
			if (proxyHost.equals("127.0.0.1"))
				proxyHost = hostLocalIP;
			int proxyPort =
				configuration.getAttribute(
					"com.ibm.voicetools.debug.vxml.launcher.ATTR_PROXY_PORT",
					5090);
			// entries in plugin.options override the proxy address
			String temp = VXMLLauncherPlugin.getDefault().getOption("PROXY_IP",null);
			// A PROXY_IP entry in plugin.options overrides both the configured and the replaced
			// host.
			if (temp != null){
				proxyHost = temp;			
			}
			 temp = VXMLLauncherPlugin.getDefault().getOption("PROXY_PORT",null);
			if (temp != null){
				// PROXY_PORT must be a decimal integer; a non-numeric entry throws
				// NumberFormatException out of launch.
				proxyPort = new Integer(temp).intValue();			
			}
			
			// The proxy learns its own address, the voice server and the start document before it
			// is started.
			proxy.setProxy(proxyHost, proxyPort);
			proxy.setServer(wvsServer, wvsPort);
			proxy.setBaseDocumentURI(startURL);
			// Toolkit mode is "debug" in debug mode and "live" otherwise.
			String mode_toolkit = "live";
			if(fDebugMode)
				mode_toolkit ="debug" ;
			
			proxy.setToolkitMode(mode_toolkit);
			monitor.subTask(VXMLLauncherPluginMessages.getString("Starting_VoiceXML_Proxy_Server")); // //$NON-NLS-1$
			proxy.start();
		}

		// ATTR_MAKECALL_ON_LAUNCH defaults to true.
		boolean makeCallOnLaunch =
			configuration.getAttribute(
				"com.ibm.voicetools.debug.vxml.launcher.ATTR_MAKECALL_ON_LAUNCH",
				true);
		if (makeCallOnLaunch) {
			monitor.subTask(VXMLLauncherPluginMessages.getString("Displaying_Simulator_Phone")); // //$NON-NLS-1$

			target.displaySimView();

			// Same condition as the proxy start, so the message names the proxy only when it was
			// started.
			if (fDebugMode || useProxyDefault)
				monitor.subTask(VXMLLauncherPluginMessages.getString("Placing_Call_To_Proxy_Server")); // //$NON-NLS-1$
			else
				monitor.subTask(VXMLLauncherPluginMessages.getString("Placing_Call_To_Voice_Server")); // //$NON-NLS-1$

			target.makeCall();
		}

		VXMLLauncherPlugin.debugMsg("Browser URL: " + startURL);

		if (monitor.isCanceled()) {
			if (process != null) {
				process.terminate();
			}
			return;
		}
		launch.addDebugTarget(target);
		if (monitor != null) {
			monitor.done();
		}
	}

	/**
	 * Indicates whether the server start job is done.
	 * 
	 * @return whether the server start job is done
	 */
	private boolean isServerJobDone() {
		// Reading under the same lock that done() uses makes the job thread's write visible to the
		// polling thread.
		synchronized (this) {
			return fServerJobFinished;
		}
	}

	public void aboutToRun(IJobChangeEvent event) {
		// do nothing
	}
	public void awake(IJobChangeEvent event) {
		// do nothing
	}
	/**
	 * The job framework calls this for any finish, cancellation included, so the polling loop ends
	 * either way.
	 */
	public void done(IJobChangeEvent event) {
		synchronized (this) {
			fServerJobFinished = true;
		}	
	}
	public void running(IJobChangeEvent event) {
		// do nothing
	}
	public void scheduled(IJobChangeEvent event) {
		// do nothing
	}
	public void sleeping(IJobChangeEvent event) {
		// do nothing
	}
	public String getScript() {
		return this.speechScript;
	}
	
}
