package com.ibm.voicetools.debug.vxml.runtime;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;
import com.ibm.websphere.management.exception.ConnectorNotAvailableException;

import java.io.File;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * WASAdminClient
 *
 * Utility class for interacting/administering WebSphere
 * application server
 */
public class WASAdminClient {
	// -- process which launched WebSphere version 5.1 Application Server
	private Process wasProcess = null;

	// -- AdminClient instance used for communication with WebSphere
	// -- application server
	private AdminClient adminClient;

	// -- This is the MBean that represents the server.
	private ObjectName wvsServer;

	// -- Singleton instance of WASAdminClient
	private static WASAdminClient wac = null;

	// -- Thread for monitoring server activity
	private Thread monitorThread;
	/**
	 * Set only through terminateThread() under the outer lock; the monitor loop reads it once per
	 * poll, so a request to stop takes effect after the current sleep.
	 */
	private boolean fTerminateThread = false;
	private boolean fRegistered = false;
	
	/**
	 * All three are milliseconds: poll every 2.5 s, give a start 420 s (7 min) and a stop 300 s (5
	 * min) before the timeout handlers fire.
	 */
	private int iServerStatusInterval = 2500;
	private int iStartTimeout = 420000;
	private int iStopTimeout = 300000;
	private boolean fTerminateByRequest = false;
	
	private IServerListener sListener = null;

	public String recoURI = WVXProperties.getLocalRecoURI();
	public String ttsURI = WVXProperties.getLocalTTSURI();

	// -- Server states
	public static int STOPPED = 0;
	public static int STOPPING = 1;
	public static int STARTING = 2;
	public static int STARTED = 3;
	public static int UNKNOWN = 7;
	
	/**
	 * Starting as UNKNOWN is what makes initServerStatus() run its stop sequence the first time
	 * the singleton is created.
	 */
	private int serverStatus = UNKNOWN;

	private serverNotifyListener snl = new serverNotifyListener();
	
	/**
	 * Other notification types leave the status unchanged.
	 */
	private class serverNotifyListener implements NotificationListener
	{
		/**
		 * This runs on whatever thread delivers the JMX notification, so status listeners are
		 * called from that thread too.
		 */
		public void handleNotification(Notification n, Object h)
		{
			String s = n.getType();
			
			if (s.equals("j2ee.state.stopping"))
			{
				setServerStatus(STOPPED);
			}
			else if (s.equals("j2ee.state.running"))
			{
				setServerStatus(STARTED);
			}
		}
	}
	/**
	 * Private constructor for single-ton pattern.
	 * We don't want to allow instances of this class to be instantiated without
	 * the use of the getInstance() method.
	 */
	private WASAdminClient() {}
	
	/**
	 * Private method for resetting service status when the
	 * instance is created.
	 */
	private void initServerStatus()
	{
		// This stops the server unconditionally, without checking for a running instance.
		// stopVoiceServer() then moves the status to STOPPING and starts the monitor, which waits
		// for the stop script to exit.
		if (getServerStatus() == UNKNOWN)
		{
			//  -- make sure that the server variable is in sync with latest status
			fTerminateByRequest = false;
			setServerStatus(STOPPED);
			try
			{
				stopVoiceServer();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		} 
	}	

	/**
	 * Returns the WASAdminClient instance
	 */
	public static synchronized WASAdminClient getInstance()
	{
		if (wac != null)
		{
			return wac;
		}
		// After dispose() clears wac, the next call builds a fresh instance and runs the stop
		// sequence again.
		wac = new WASAdminClient();
		wac.initServerStatus();
		return wac;
	}
	
	public void dispose()
	{
		// Stop failures are swallowed so that the monitor is still told to end and the singleton
		// is still released.
		if (getServerStatus() != STOPPED)
		{ 
			try
			{	
				stopVoiceServer();
			}
			catch(Exception e){}
		}
		
		terminateThread();
		wac = null;
	}
	
	private void sleep(int millis)
	{
		try
		{
			Thread.sleep(millis);
		} 
		catch (InterruptedException e) {
		}
	}
	
    /**
     * Create the AdminClient which is used for talking to WebSphere.  It is
     * basically the pipe to JMX.  If the AdminClient already exists, don't
     * create a new one but use the old instead (singleton pattern).
     */
    private AdminClient createAdminClient()
	{
		//--- Don't make a new AdminClient if we already have one.  This is
		//--- in keeping with the singleton pattern.
		if (adminClient == null)
		{
			// The result is cached. A connector failure leaves it null, so the next call tries
			// again.
			java.util.Properties p = new java.util.Properties();
			p.setProperty("type", "SOAP");
			p.setProperty("host", RuntimePlugin.getDefault().getServerNode());
			p.setProperty("port", new Integer(WVXProperties.DEFAULT_SOAP_PORT).toString());
			
			try
			{
				adminClient = AdminClientFactory.createAdminClient(p);
			}
			catch(ConnectorException ce)
			{
				adminClient = null;
			}
		}
		
		return adminClient;
	}

	/**
	 * Method getServerMBean returns the ObjectName of the server MBean, which is used
	 * for specifying the server in many operations.
	 *
	 * @return ObjectName of the server MBean
	 */
	private ObjectName getServerMBean()
	{
		// -- First, make sure we don't make the query if this is our second time
		// -- doing this.
		if (adminClient != null && wvsServer == null)
		{
			try
			{
			    // -- Construct ObjectName of server we want to query for	
				StringBuffer sb = new StringBuffer();
				sb.append("WebSphere:type=Server");
				sb.append(",name=");
				sb.append(RuntimePlugin.getDefault().getServerName());
				sb.append(",cell=" );
				sb.append(RuntimePlugin.getDefault().getServerCell());
				sb.append(",node=");
				sb.append(RuntimePlugin.getDefault().getServerNode());
				// The trailing ",*" makes this a pattern, so MBeans with extra key properties
				// still match. The first match is cached, and a failed query leaves it null for a
				// retry.
				sb.append(",*");

		     	ObjectName serverMBeanName = new ObjectName(sb.toString());

		     	// -- Query for the server MBean
		     	Set s = adminClient.queryNames(serverMBeanName,null);
		     	// -- Take the first match as the server MBean
		     	if (!s.isEmpty())
				{
		        	wvsServer = (ObjectName) s.iterator().next();
				}
			} catch (MalformedObjectNameException e)
			{ 
			} catch (ConnectorNotAvailableException e) 
			{  				
			}  catch (ConnectorException e)
			{
			}
		}

		return wvsServer;
	}
	
	public void registerNotificationListener(NotificationListener l)
	{
		// This does nothing until both the admin client and the server MBean have been resolved.
		// Registration errors are dropped.
		if (adminClient != null && wvsServer != null)
		{
			try
			{
				adminClient.addNotificationListener(wvsServer, l, null, null);
			} catch (Exception e) {}

			return;
		}		
	}

	public void unregisterNotificationListener(NotificationListener l)
	{
		if (adminClient != null && wvsServer != null)
		{
			try
			{
				adminClient.removeNotificationListener(wvsServer, l);
			} catch (Exception e) {}

			return;
		}		
	}
	
	/**
	 * Method to get the path to WebSphere version 5.1 below the Rational base path.
	 * @return java.lang.String path to WebSphere 5.1 (full path)
	*/
	public String getWAS51Path()
	{
		StringBuffer path = new StringBuffer();
		path.append(RuntimePlugin.getDefault().getRationalBasePath());
		path.append("/runtimes/base_v51");
		return path.toString();
	}
	
	/**
	 * Method to get the start server command for the WVS server.
	 * @return cmd The command for starting the WVS server.
	 *
	 */
	public String getStartServerCmd()
	{
		StringBuffer cmd = new StringBuffer();
		// For the default server name this gives
		// "<base>/runtimes/base_v51/bin/startIBMVoiceServer.bat" in quotes.
		cmd.append("\"");
		cmd.append(getWAS51Path());
		cmd.append("/bin/start");
		cmd.append(RuntimePlugin.getDefault().getServerName());
		cmd.append(".bat\"");
		return cmd.toString();
	}
	
	/**
	 * Method to get the stop server command for the WVS server.
	 * @return cmd The command for stopping the WVS server.
	 *
	 */
	protected String getStopServerCmd()
	{
		StringBuffer cmd = new StringBuffer();
		cmd.append("\"");
		cmd.append(getWAS51Path());
		cmd.append("/bin/stopserver");
		cmd.append("\"");
		cmd.append(RuntimePlugin.getDefault().getServerName());
		return cmd.toString();
	}
	
	/**
	 * Method to get the server status.
	 * @return int corresponding to server status.
	 */
	public int getServerStatus()
	{
		int status;
		synchronized(this)
		{
			status = serverStatus;
		}
		return status;
	}

	/**
	 * This write is not under the lock that getServerStatus() takes. The listener is called
	 * synchronously on the caller's thread, which may be a timer, the monitor or a JMX thread.
	 */
	private void setServerStatus(int status)
	{
		serverStatus = status;
		if (sListener != null)
		{
			sListener.onServerStatus(serverStatus);
		}
		return;
	}

	public void setListener(IServerListener l)
	{
		sListener = l;
	}
	
	public Process getServerProcess()
	{
		Process p;
		synchronized(this)
		{
			p = wasProcess;
		}
		return p;
	}

	private void setServerProcess(Process p)
	{
		synchronized(this)
		{
			wasProcess = p;
		}
	}

	private void terminateThread()
	{
		synchronized(this){
			fTerminateThread = true;
		} 
	}
	
	/**
	 * The timer is guarded by this runnable's own monitor, not the outer instance. cancelTimer()
	 * re-enters the same lock when it is called from inside the event methods.
	 */
	class SrvThread implements Runnable
	{
		// direct access to this timer is not allowed; must use accessor methods cancelTimer, onEvent_xxx
		Timer timer = null;

		public void cancelTimer()
		{
			synchronized (this)
			{
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
			}
		}

		/**
		 * This runs on the timer thread. stopVoiceServer() replaces the tracked process with the
		 * stop script and sets STOPPING, so the next poll arms the stop timer.
		 */
		public void onStartTimeout()
		{
			synchronized(this)
			{
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
				try
				{
					stopVoiceServer();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}
				
		/**
		 * This reissues the stop. The status stays STOPPING, so a new 5-minute timer is armed on
		 * the next poll and the cycle repeats until a stop script exits.
		 */
		public void onStopTimeout()
		{
			synchronized(this)
			{
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}
				try
				{
					stopVoiceServer();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
		}
		
		public void onEvent_STARTING()
		{
			synchronized (this)
			{
				// The null check arms the timeout once per phase instead of on every poll.
				if (timer == null)
				{
					timer = new Timer();
					timer.schedule(new TimerTask()
					{
					 	public void run()
					 	{
					 		onStartTimeout();
					 	}
					}, iStartTimeout);
				}

				int result;

				try
				{
					Process p = getServerProcess();
					result = 0;
					if (p != null)
					{
						// exitValue() throws IllegalThreadStateException while the script still
						// runs. Any exit code counts as finished. A null process leaves only the
						// timer to end the phase.
						result = p.exitValue();
						// -- If we made it through this, then the launched process has exited.
						cancelTimer();
						setServerProcess(null);
						setServerStatus(STARTED);
					}
				}
				catch(IllegalThreadStateException s)
				{
					// -- still waiting for server to start
				}
				catch(Exception e)
				{
					// -- unknown
				}
				
			}
		}

		
		public void onEvent_STARTED()
		{
		}
		
		public void onEvent_STOPPING()
		{
			synchronized (this)
			{
				if (timer == null)
				{
					timer = new Timer();
					timer.schedule(new TimerTask()
					{
						public void run()
						{
							onStopTimeout();
						}
					}, iStopTimeout);
				}
			
				int result;
			
				try
				{
					Process p = getServerProcess();
					result = 0;
					if (p != null)
					{
						result = p.exitValue();
						// -- If we made it through this, then the launched process has exited.
						cancelTimer();
						setServerProcess(null);
						setServerStatus(STOPPED);
					}
				}
				catch(IllegalThreadStateException s)
				{
					// -- still waiting for server to stop
				}
				catch(Exception e)
				{
					// -- unknown
				}
			}
		}
		
		public void onEvent_STOPPED()
		{
		}
		
		
		public void run()
		{
			// The thread sleeps first, so the first check comes about 2.5 s after the launch.
			// STOPPED and UNKNOWN both fall to onEvent_STOPPED().
			int previousStatus = STOPPED, serverStatus = UNKNOWN;
			
			fTerminateThread = false;

			while (!fTerminateThread)
			{
				try {
					Thread.sleep(iServerStatusInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				serverStatus = getServerStatus();			
				if (serverStatus == STARTING) 
				{
					onEvent_STARTING();
				}
				else if (serverStatus == STARTED) 
				{
					onEvent_STARTED();
				}
				else
				if (serverStatus == STOPPING) 
				{
					onEvent_STOPPING();
				}
				else
				{
					onEvent_STOPPED();
			}
					
				previousStatus = serverStatus;
			}

			// Clearing this lets startServerMonitor() create a new thread later.
			monitorThread = null;
		}
	}

	private synchronized void startServerMonitor()
	{
		// Synchronized on the outer instance, so at most one monitor is started per null
		// reference.
		if (monitorThread == null)
		{
			monitorThread = new Thread(new SrvThread());
			monitorThread.start();
		}
		}
	
	public void startVoiceServer() throws Exception
	{
		fTerminateByRequest = false;
		String[] command = {getWAS51Path() + "/bin/startserver.bat",
							RuntimePlugin.getDefault().getServerName() };
		// STARTING is set before exec, so listeners see it first. If exec throws, the status stays
		// STARTING and no monitor starts.
		setServerStatus(STARTING);				
		// A null environment means the script inherits this process's environment. It runs with
		// bin as its working directory and the server name as its argument.
		setServerProcess(Runtime.getRuntime().exec(command
												 , null
												 , new File(getWAS51Path() + "/bin")));
		startServerMonitor();
	}
	
	public void setTerminateByRequest()
	{
		fTerminateByRequest = true;
	}
	
    public void stopVoiceServer() throws Exception
    {
		fTerminateByRequest = true;
		String[] command = {getWAS51Path() + "/bin/stopserver.bat",
							RuntimePlugin.getDefault().getServerName() };
		setServerStatus(STOPPING);
		setServerProcess(Runtime.getRuntime().exec(command
												 , null
												 , new File(getWAS51Path() + "/bin")));

		startServerMonitor();
    }


 }
