/*
 * Runs as a user-visible Eclipse job that refreshes the server properties and asks the admin
 * client to start the Voice server. It then polls the server's status every 2.5 seconds until the
 * server reports started or stopped, or until the user cancels. After a cancel or a failed start
 * it sends a stop request. The job returns an OK, CANCEL or ERROR status with a localized message,
 * reporting two units of work to the monitor.
 */
package com.ibm.voicetools.debug.vxml.runtime.actions;

import com.ibm.voicetools.debug.vxml.runtime.RuntimePlugin;
import com.ibm.voicetools.debug.vxml.runtime.WASAdminClient;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Attempts to launch the Voice server and waits for it to finish starting.
 */
public class StartVoiceServerAction extends Job {

	/**
	 * Admin client used for the start, stop and status calls below.
	 */
	WASAdminClient wac = WASAdminClient.getInstance();

	/**
	 * A rule conflicts only with itself, and the constructor gives each job instance its own new
	 * rule.
	 */
	public class MutexRule implements ISchedulingRule
	{
		public boolean contains( ISchedulingRule rule )
		{
			return rule == this;
		}

		public boolean isConflicting( ISchedulingRule rule )
		{
			return rule == this;
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 */
	public StartVoiceServerAction(String name) 
	{
		super(name);
		super.setUser(true);
		
		setRule( new MutexRule() );
		WASAdminClient.getInstance(); // make sure the admin client is initialized
	}

	/**
	 * An interruption is printed and swallowed, so the caller simply continues after a shorter
	 * wait.
	 */
	private void sleep(int ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.internal.jobs.InternalJob#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(final IProgressMonitor monitor) 
	{
		final int WAS51_STATUS_CHECK_INTERVAL = 2500; // milliseconds

		
		
		monitor.beginTask(RuntimePlugin
				.getResourceString("startingVoiceServer"), 2);

		monitor.subTask(RuntimePlugin.getResourceString("launchingServerProcess"));
		// refresh the server properties before launching
		RuntimePlugin.getDefault().updateWVSProperties();
		
		sleep(2*1000);
		try {
			// Exceptions are only printed, so the status polling below still decides the outcome.
			wac.startVoiceServer();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// give the start request some time before polling
		sleep(15*1000);
		// Now poll the status until it is no longer initializing (starting).
		
		monitor.worked(1);
		monitor.subTask(RuntimePlugin.getResourceString("startVoiceApplications"));
		int status;
		// Exits on STARTED, STOPPED or cancel; any other status waits 2500 ms and asks again.
		for(status = wac.getServerStatus();
			status != WASAdminClient.STARTED && status != WASAdminClient.STOPPED && !monitor.isCanceled();
			status = wac.getServerStatus() )
		{
			sleep(WAS51_STATUS_CHECK_INTERVAL);
		}
		monitor.worked(2);
		String errorMsg = null;
		// the server is past the initializing stage
		sleep(1000);
		Status result;
		// Cancel is checked first, so it wins even when the last status was STARTED.
		if(monitor.isCanceled())
		{
			try
			{
				wac.stopVoiceServer();
			}
			catch (Exception ignore) { ignore = null; }
			String msg = RuntimePlugin.getResourceString("operationCancelled");
			result = new Status(IStatus.CANCEL, RuntimePlugin.getUniqueIdentifier(), IStatus.OK, msg, null);
		}
		else
		if(status == WASAdminClient.STARTED)
		{
			String msg = RuntimePlugin.getResourceString("startSuccessMsg");
			result = new Status(IStatus.OK, RuntimePlugin.getUniqueIdentifier(), IStatus.OK, msg, null);
		}
		else 
		{
			// Not cancelled and not STARTED means the loop ended on STOPPED.
			try
			{
				wac.stopVoiceServer();
			}
			catch (Exception ignore) { ignore = null; }
			
			String exe_path = new String(wac.getWAS51Path());
			String serverName = new String(RuntimePlugin.getDefault().getServerName());
			
			// The server path and server name fill format arguments 0 and 1.
			String msg = RuntimePlugin
				.getFormattedString("errorLaunchingServer",
					new Object[] { exe_path, serverName});
	
			result = new Status(IStatus.ERROR, RuntimePlugin.getUniqueIdentifier(), Status.OK, msg, null);
		}
		monitor.done();
		
		return result;
	}
}
