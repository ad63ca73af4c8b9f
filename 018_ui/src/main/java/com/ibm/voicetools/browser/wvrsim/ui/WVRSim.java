/*
 * Starts, watches and stops a local voice-response simulator complex by launching separate Java
 * processes (HostManagerImpl, PlexManagerImpl, ConfigManager) and a trace server from the
 * simulator plugin directory. The expected start order is startHostManager, then startVRNode, then
 * isBrowserReadyToTakeCall. Each step launches a process and polls for readiness, either in the
 * RMI registry on port 26924, through the node list of myUser, or by scanning a child process's
 * output for a marker string. Child output is copied to the console by reader threads. State
 * changes reach registered WVRSimListener objects through sendEvent. The shuttingdown flag and
 * myUser are shared across these calls and control whether stopNode does anything.
 */
package com.ibm.voicetools.browser.wvrsim.ui;

import com.ibm.voicetools.ide.VoiceToolkit;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.wvr.vxml2.DTBDException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Holds one simulator controller. The constructor records itself as the instance getDefault
 * returns. The simulator home and directory are static, so every instance and the static
 * getJavaExecutablePath see whichever location was resolved last.
 */
public class WVRSim implements IWVRSim
{
	/**
	 * Created by the constructor, set to null by stopNode and releaseComplex, and created again by
	 * startHostManager and startVRNode when null. Most methods check it for null before use.
	 */
	public VoiceXMLDTBDUser myUser = null;
	/**
	 * Has the same value as the literal port the registry probes pass to LocateRegistry; the two
	 * must stay equal.
	 */
	public static final int HOSTMANAGER_REGISTRY=26924;
	private static WVRSim instance=null;
	/**
	 * May hold any Object; the dispatch loops call only entries that are WVRSimListener instances.
	 */
	private Vector listeners;
	/**
	 * Resolved lazily on the first getJavaExecutablePath call and then reused for the life of the
	 * class.
	 */
	private static String stringJavaExecutablePath= null;
    /**
     * Filled from the resolved plugin location when that location is a file: URL. Used as
     * -Ddtj.home for every child JVM and as the folder for trcserv.exe and tkLang.
     */
    private static String wvrSimHome = null;
    private static File WVRSimDir = null;
	private Process shostProc = null;
	private Process startProc = null;
	private Process browserProc = null;
	/**
	 * Added to the command array sizes, and any positive value writes "-configuration toolkit" at
	 * the two fixed slots after the base arguments. With 2, startVRNode allocates 5+2 = 7 slots
	 * and fills indices 5 and 6, so a positive value must be exactly 2.
	 */
	private static int useToolkitCFF = 2;
	public static boolean inSession = false;
	public boolean browserStarted = false;
	public boolean browserStopped = false;
	/**
	 * Set by shutdown2 and by stopNode's teardown, and cleared by the start methods. While it is
	 * true, stopNode returns at once.
	 */
	private boolean shuttingdown = false;
	
	private static VoiceToolkitPlugin idePlugin = null;
	private String stringLocale = "";
	private String recoLocale = "";
	
	public String browserURI = "";
	
	/**
	 * Copies a child process stream to the console until the stream ends, so the child never
	 * stalls on a full pipe.
	 */
	static class ReadThread extends Thread
	{
	  private InputStream is;
	  private final WVRSim wvrSim;

	  public ReadThread(WVRSim wvrSim, InputStream is)
	  {
	    this.wvrSim = wvrSim;
	    this.is = is;
	  }

	  public void run()
	  {
	    try
	    {
	      // read returns -1 only at end of stream, normally when the child exits; each byte is
	      // echoed as a char.
	      int c = is.read();
	      while (c != -1)
	      {
	        this.wvrSim.prt((char) c);
	      	c= is.read();
	      }
	    }
	    catch (IOException e)
	    {
	    	this.wvrSim.prt("IOException caught in InputStream.read");
	    	this.wvrSim.prt(e.getMessage());
	    }
	  }
	}
	
	/**
	 * Like ReadThread, but also keeps every character in buffer so the caller can search the full
	 * output after joining the thread.
	 */
	static class BrowserWaitReadThread extends Thread
	{
	  private InputStream is;
	  private final WVRSim wvrSim;
	  boolean browserwaiting = false;
	  /**
	   * Read by isBrowserReadyToTakeCall only after join, when no more appends can happen.
	   */
	  StringBuffer buffer = new StringBuffer();

	  public BrowserWaitReadThread(WVRSim wvrSim, InputStream is)
	  {
		this.wvrSim = wvrSim;
	    this.is = is;
	  }

	  public void run()
	  {
	    try
	    {
	      int c = is.read();
	      while (c != -1)
	      {
	        this.buffer.append((char)c);
	        this.wvrSim.prt((char) c);
	      	c= is.read();
	      }
	    }
	    catch (IOException e)
	    {
		    this.wvrSim.prt("IOException caught in InputStream.read");
	    	this.wvrSim.prt(e.getMessage());
	    }
	  }
	}

	/**
	 * Runs releaseComplex on its own thread so the caller does not wait for the complex to be torn
	 * down.
	 */
	static class ReleaseComplex extends Thread
	{
	  private final WVRSim wvrSim;

	  ReleaseComplex (WVRSim wvrSim)
	  {
	    this.wvrSim = wvrSim;
	  }

	  public void run()
	  {
	    this.wvrSim.releaseComplex ();
	  }
	}

	/**
	 * Terminates the complex and waits for it, then asks the trace server to exit without waiting.
	 */
	public void shutdown() throws CoreException
	{
		prt("shutdown() called");
		shutdown2();
		stopTrcServ();
		return;
	}

	public boolean shutdown2()
	{
		// Set before the terminate command so that stopNode calls made meanwhile, for example by
		// listeners, return immediately.
		shuttingdown= true;
		prt("shutdown2()");
		String[] cmds2 = new String[4];
		cmds2[0] = WVRSim.getJavaExecutablePath();
		cmds2[1] = "-Ddtj.home=" + wvrSimHome;
		cmds2[2] = "com.ibm.telephony.directtalk.HostManagerImpl";
		cmds2[3] = "-terminate";
		// Runs HostManagerImpl with -terminate in the simulator directory, using the same JVM and
		// dtj.home as the start commands.
		Process plexDownProc = VoiceToolkit.exec(cmds2,WVRSimDir);
		InputStream stdOutputStream;
		try
		{
			// Both stdout and stderr are drained on threads; without this, waitFor could block
			// forever once a pipe buffer filled.
			stdOutputStream = plexDownProc.getInputStream();
			ReadThread outThread = new ReadThread(this, stdOutputStream);
			outThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		InputStream stdErrorStream;
		try
		{
			stdErrorStream = plexDownProc.getErrorStream();
			ReadThread errThread = new ReadThread(this, stdErrorStream);
			errThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			// An interrupt is ignored, so the method still logs success and returns true even if
			// it did not wait for the exit.
			plexDownProc.waitFor();
		}
		catch (java.lang.InterruptedException e){
		}
		prt("DT Complex closed successfully");
		return true;
	}
	
	/**
	 * Shut down TraceServer
	 *
	 */
	private void stopTrcServ()
	{
		prt("stopTrcServ():");
		String[] cmds = new String[2];
		cmds[0] = wvrSimHome + File.separatorChar + "trcserv.exe";
		cmds[1] = "-k";
		prt("Executing " + cmds[0] + cmds[1]);
		// Fire-and-forget: the trace server is given -k and neither its output nor its exit is
		// awaited.
		VoiceToolkit.exec(cmds,WVRSimDir);
	}
	
	/**
	 * Registers itself as the default instance before resolving the plugin location. If resolution
	 * fails or gives a non-file URL, the static home and directory keep their earlier values,
	 * which are null on first use.
	 */
	public WVRSim()
	{
		prt("WVRSim() called");
		instance= this;
		listeners = new Vector();
		
		myUser = new VoiceXMLDTBDUser();
		try
		{
			
			// The platform URL is resolved to a local file URL, and only a file: protocol yields a
			// usable directory path.
			URL urlBase = new URL("platform:/plugin/com.ibm.voicetools.browser.wvrsim");
			URL url = Platform.resolve(urlBase);
			if (url != null)
			{
				String protocol = url.getProtocol();
				if (protocol.equals("file"))
				{
					wvrSimHome = VoiceToolkit.getFileURLPath(url);
					WVRSimDir = new File(wvrSimHome);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the last instance constructed, or null if no WVRSim has been created yet.
	 */
	public static WVRSim getDefault()
	{
		prt("getDefault() called");
		return instance;
	}


	/* @return The path to javaw.exe
	 */
	public static String getJavaExecutablePath()
	{
		// The first caller decides the value. The result is cached even when it falls back, so a
		// later successful resolution is never tried.
		if (stringJavaExecutablePath == null)
		{

			URL url = null;
			// The JVM is found three directory levels above the plugin folder, under
			// voicetoolkit/jvm/jre/bin.
			String pathJava = "/../../../voicetoolkit/jvm/jre/bin/javaw.exe";
			String base = "platform:/plugin/com.ibm.voicetools.browser.wvrsim";
			String fp = base + pathJava;
			try 
	  		{
	  			url = new URL(fp);
	  			// If resolve throws, url still holds the unresolved platform: URL. Its protocol is
	  			// not "file", so the code moves on to the home-relative branch.
	  			url = Platform.resolve(url);
	  		} 
	  		catch (IOException ie) 
	  		{
	  			prt("Exception in resolving the path");
	  		}
			if (url != null && url.getProtocol().equals("file"))
			{
			      stringJavaExecutablePath = VoiceToolkit.getFileURLPath(url);
			}
			else if (wvrSimHome != null && wvrSimHome.length() > 0 && WVRSimDir != null){
	    		// The relative path is appended directly to the home, with slashes turned into the
	    		// platform separator, so the "../" steps climb out of the plugin folder.
	    		stringJavaExecutablePath= wvrSimHome + pathJava.replace('/', File.separatorChar);
	    	}
			else
			{
				// A bare file name is left for the operating system's executable search when no
				// location is known.
				stringJavaExecutablePath = "javaw.exe";
			}
			prt("Java.exe : " + stringJavaExecutablePath);
			
		}
		return stringJavaExecutablePath;
	}



	public VoiceXMLDTBDUser getVoiceXMLDTBDUser()
	{
		prt("getVoiceXMLDTBDUser() called");
		return myUser;
	}

	/**
	 * Calls each listener synchronously on the caller's thread. The started flag chooses
	 * nodeStarted or nodeStopped, and the same event object goes to every listener.
	 */
	public void sendEvent(com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent event, final boolean started)
	{
		prt(	"sendEvent() called with " + event.node + " status " + started);

		for (int i = 0; i < listeners.size(); i++)
    {
      final Object listener = listeners.get(i);
      if (listener instanceof WVRSimListener)
      {
        if (started)
          ((WVRSimListener) listener).nodeStarted(event);
        else
          ((WVRSimListener) listener).nodeStopped(event);
      }
    }
	}

	/**
	 * Any exception from listNodes or stopNode is swallowed. Each non-null name goes through
	 * stopNode's hang-up branch, which sleeps 3 s, so three listed nodes take about 9 s.
	 */
	public void stopAllNodes() 
	{
		prt("stopAllNodes() called");
		if (this.myUser == null) return;
		try
		{
			prt("stopAllNodes(): stopping all nodes");
			String[] nodes= this.myUser.listNodes();
			for (int i=0;i<nodes.length;i++){
				this.stopNode(nodes[i]);
			}
		}
		catch (Exception e){}
		return;
	}


	/**
	 * Counts the host manager as running only when the name DT_HostManager is bound in the
	 * registry. Any failure, including no registry on the port, gives false.
	 */
	public boolean isHostManagerRunning()
	{
		Registry registry = null;
		try
		{
			registry = LocateRegistry.getRegistry(26924);
			String[] objects = registry.list();
			for (int m = 0; m < objects.length; m++)
			{
				if ((objects[m] != null) && objects[m].equals("DT_HostManager"))
					return true;
			}
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	/**
	 * returns false if it cannot find DT_HostManager, otherwise
	 * returns true
	 * @return
	 */
	public boolean startHostManager(IProgressMonitor monitor)
	{
		// Launches the host manager, then polls the registry until DT_HostManager appears. On
		// success it sends event 1 as started.
		prt(">>>>> Starting DT Complex : ");
		prt( ">startHostManager");
		boolean waitForHost= true;
		InputStream stdOutputStream;

		// Refreshes wvrSimHome and writes tkLang before the host manager process is launched.
		saveLocale();
		
		if (myUser == null)
			myUser = new VoiceXMLDTBDUser();
		shuttingdown= false;
		String[] cmds = new String[3];
		cmds[0] = WVRSim.getJavaExecutablePath();
		cmds[1] = "-Ddtj.home=" + wvrSimHome;
		cmds[2] = "com.ibm.telephony.directtalk.HostManagerImpl";
		shostProc = VoiceToolkit.exec(cmds,WVRSimDir);
		
		try
		{
			stdOutputStream = shostProc.getInputStream();
			ReadThread outThread = new ReadThread(this, stdOutputStream);
			outThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		InputStream stdErrorStream;
		try
		{
			stdErrorStream = shostProc.getErrorStream();
			ReadThread errThread = new ReadThread(this, stdErrorStream);
			errThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (waitForHost)
		{
			boolean gotIt= false;
			// At most 30 tries with 100 ms sleeps, about 3 s of waiting. A cancelled monitor ends
			// the loop early, and the method then returns false.
			int tries= 30;
			int sleeptime= 100;

			if (monitor!=null)
				monitor.subTask("Starting Simulator...(1)");;
				
			for (int i=0; !gotIt && i<tries && (monitor== null || !monitor.isCanceled()); i++)
			{
				prt("Looking for HostManager, try #" + i);
				if (isHostManagerRunning())
				{
					gotIt= true;
				}
				else
				{
					try
					{
						Thread.currentThread().sleep(sleeptime);
					}
					catch (Exception ex)
					{
					}
				}
			}
			if (!gotIt)
				return false;
		}

			
		sendEvent(new com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent(1), true);
		prt( "<startHostManager");
		return true;
	}
	
	/**
	 * Launches the node process, waits for the debug object to be registered, connects myUser, and
	 * waits for the WSAD node. It returns false if any stage times out or the connect fails.
	 */
	public boolean startVRNode(IProgressMonitor monitor){
		boolean waitForVRNode= true;
		prt("startVRNode() called with " + waitForVRNode);
		InputStream stdOutputStream;
		String[] cmds ;
		// With useToolkitCFF 2 the array has 7 slots: java, dtj.home, class, -action, startHost,
		// -configuration, toolkit.
		cmds= new String[5+useToolkitCFF];
		cmds[0] = WVRSim.getJavaExecutablePath();
		cmds[1] = "-Ddtj.home=" + wvrSimHome ;
		cmds[2] = "com.ibm.telephony.directtalk.PlexManagerImpl";
		cmds[3] = "-action";
		cmds[4] = "startHost";
		if (useToolkitCFF>0){
			cmds[5]= "-configuration";
			cmds[6]= "toolkit";
		}
		if (myUser == null)
			myUser = new VoiceXMLDTBDUser();
		shuttingdown= false;
		startProc = VoiceToolkit.exec(cmds,WVRSimDir);
		try
		{
			stdOutputStream = startProc.getInputStream();
			ReadThread outThread = new ReadThread(this, stdOutputStream);
			outThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		if (waitForVRNode)
		{
			InputStream stdErrorStream;
			try
			{
				stdErrorStream = startProc.getErrorStream();
				ReadThread errThread = new ReadThread(this, stdErrorStream);
				errThread.start();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
			if (monitor!=null)
				monitor.subTask("Starting Simulator...(2)");;

			try
			{
				// A fixed 4 s head start is given before polling, which uses 10 more tries at 1 s
				// each, so up to about 14 s in all.
				java.lang.Thread.currentThread().sleep(4000);
			}
			catch(Exception e){
				e.printStackTrace();
			}

			boolean gotIt= false;
			int tries= 10;
			int sleeptime= 1000;
			for (int i=0; !gotIt && i<tries && (monitor== null || !monitor.isCanceled()); i++)
			{
				prt("Looking for VRNode, try #" + i);
				if (isVRNodeDoneInitializing())
				{
					gotIt= true;
				}
				else
				{
					try
					{
						Thread.currentThread().sleep(sleeptime);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			if (!gotIt)
				return false;
		}
			
		// The started event for code 0 is sent before connecting, so listeners hear of it even if
		// connect then fails and false is returned.
		sendEvent(new com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent(0), true);
		
		try{
			myUser.connect(null,null);
		}
		catch(com.ibm.wvr.vxml2.DTBDException dee){
			dee.printStackTrace();
			return false;
		}
		if (waitForVRNode){
			boolean gotIt= false;
			// Up to 50 checks 100 ms apart, about 5 s, using myUser's node list. The progress
			// monitor is not consulted in this loop.
			int tries= 50;
			int sleeptime= 100;
			for (int i=0; !gotIt && i<tries; i++)
			{
				prt("Looking for WSAD, try #" + i);
				if (isNodeRunning("WSAD"))
				{
					gotIt= true;
				}
				else
				{
					try
					{
						java.lang.Thread.currentThread().sleep(sleeptime);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			if (!gotIt)
				return false;
		}
		return true;
	}


	/**
	 * Runs a queryApplications command against Node1 up to five times and succeeds once the output
	 * contains the inbound-wait marker.
	 */
	public boolean isBrowserReadyToTakeCall(){
		boolean waitForBrowser=  true;
		prt( "isBrowserReadyToTakeCall() called with " + waitForBrowser);
		
		String[] cmds ;
		// 7 base arguments plus the two configuration ones give 9 slots, indices 0 to 8.
		cmds= new String[7+useToolkitCFF];
		InputStream stdOutputStream = null;
		cmds[0] = WVRSim.getJavaExecutablePath();
		cmds[1] = "-Ddtj.home=" + wvrSimHome ;
		cmds[2] = "com.ibm.telephony.directtalk.PlexManagerImpl";
		cmds[3] = "-action";
		cmds[4] = "queryApplications";
		cmds[5] = "-node";
		cmds[6] = "Node1";
		if (useToolkitCFF>0){
			cmds[7]= "-configuration";
			cmds[8]= "toolkit";
		}
		try{
			// A 1.5 s pause comes before the first query.
			java.lang.Thread.currentThread().sleep(1500);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if (waitForBrowser)
		{	
			int tries= 5;
			int sleeptime= 1000;
			boolean gotIt= false;
			for (int i=0; !gotIt && i<tries; i++)
			{
				// Each try starts a fresh query process and replaces startProc with it.
				startProc = VoiceToolkit.exec(cmds,WVRSimDir);
				BrowserWaitReadThread errThread= null;
				try
				{
					stdOutputStream = startProc.getInputStream();
					errThread = new BrowserWaitReadThread(this, stdOutputStream);
					errThread.start();
					// Waiting for the process and then joining the reader makes the buffer hold
					// the complete output before it is searched.
					startProc.waitFor();
					errThread.join();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				prt("Waiting for Browser to be waiting for call, try #" + i);
				if (errThread.buffer.toString().indexOf("ToolkitVXML2Browser, Inbound wait") != -1 )
				{
					gotIt= true;
				}
				else
				{
					try
					{
						java.lang.Thread.currentThread().sleep(sleeptime);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			if (!gotIt)
				return false;
		}
		
		prt(">>>>> DT Complex started : ");

		return true;
	}

	/**
	 * Treats the node as initialised once DTBDebugObject is bound in the registry, logging each
	 * bound name it sees. Any failure gives false.
	 */
	public boolean isVRNodeDoneInitializing()
	{
		prt("isVRNodeRunning() called");
		Registry registry = null;
		String[] objects;
		try
		{
			registry = LocateRegistry.getRegistry(26924);
			objects = registry.list();
			for (int m = 0; m < objects.length; m++)
			{
				if (objects[m] != null)
					prt("objects "+m+"=" + objects[m] + ")");
				if ((objects[m] != null) && objects[m].equals("DTBDebugObject"))
					return true;
			}
			return false;
		}
		catch (Exception e){}
		return false;
	}

	
	/**
	 * A null or blank name, no myUser, or a null node list gives false. A DTBDException is printed
	 * and also treated as not running.
	 */
	public boolean isNodeRunning(String nodeName)
	{
		prt("isNodeRunning() called with " + nodeName);
		if (myUser == null)
			return false;
		if (nodeName == null || nodeName.trim().length()==0)
			return false;
		String [] nodes;
		try
		{
			nodes = myUser.listNodes();
			if (nodes == null)
				return false;
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i] != null && nodes[i].equals(nodeName)){
					prt("Node " + nodeName + " is running");
					return true;
				}
			}
		}
		catch (DTBDException dtbde)
		{
			dtbde.printStackTrace();
		}
		prt("Node " + nodeName + " failed to start");
		return false;
	}
	
	/**
	 * Returns true without action while shutting down or when myUser is null.
	 */
	public boolean stopNode(final String nodeName)
	{
		prt("stopNode() called with " + nodeName);
		if (shuttingdown)
			return true;
		if (this.myUser == null) return true;

		// For any non-null name this ends the call through hangUpCall, waits 3 s and reports true;
		// no terminate command is run here.
		if (nodeName != null){
			hangUpCall();
			try
			{
				Thread.currentThread();
				Thread.sleep(3000); 
			}
			catch(InterruptedException ie){}
			
			return true;
		}
		
		// Reached only with a null name: sends event 2 as stopped and pauses 1 s before the name
		// check just below returns false.
		sendEvent(new com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent(2), false);
		try{
			Thread.currentThread();
			Thread.sleep(1000);
		}
		catch(InterruptedException ie){}
		InputStream stdOutputStream;
		boolean waitForExit= true;

		if (nodeName == null || nodeName.trim().length()==0)
			return false;
		prt("stopNode(" + nodeName + ")");

		String[] cmds; 
		cmds= new String[7+useToolkitCFF];
		cmds[0] = WVRSim.getJavaExecutablePath();
		cmds[1] = "-Ddtj.home=" + wvrSimHome;
		cmds[2] = "com.ibm.telephony.directtalk.PlexManagerImpl";
		cmds[3] = "-action";
		cmds[4] = "terminateNode";
		cmds[5] = "-node";
		cmds[6] = nodeName;
		if (useToolkitCFF>0){
			cmds[7]= "-configuration";
			cmds[8]= "toolkit";
		}
		
		Process stopProc = VoiceToolkit.exec(cmds,WVRSimDir);
		if (nodeName.equals("Node1")){
			try
			{
				this.myUser.disconnect();
			}
			catch (Exception ex)
			{
		     	ex.printStackTrace();
			}
		}
		try
		{
			stdOutputStream = stopProc.getInputStream();
			ReadThread outThread = new ReadThread(this, stdOutputStream);
			outThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try {
			stopProc.waitFor();
		}
		catch (java.lang.InterruptedException ie){
		}
		if (nodeName.equals("Node1")){
			try
			{
				java.lang.Thread.currentThread().sleep(1000);
			}
			catch (Exception ex)
			{
			}
			sendEvent(new com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent(0), false);
			return true;
		}

		if (waitForExit)
		{
			int sleeptime= 1000;
			boolean stillThere= false;

			for (int i=0; i<100; i++)
			{
				prt("waiting for " + nodeName + " to die, try #" + i);
				try {
					String[] nodes= this.myUser.listNodes();
					if (nodes == null){
						prt("didn't get any nodes back, returning true");
						return true;
					}
					stillThere= false;
					for (int j=0;j<nodes.length;j++){
						if (nodes[j] != null && nodes[j].equals(nodeName)){
							stillThere= true;
						}
					}
					if (!stillThere){
						prt("wasn't in nodes list, returning ");
						shuttingdown= true;
						this.myUser.Terminate();
						this.myUser.disconnect();
						this.myUser= null;
						return true;
					}
					java.lang.Thread.currentThread().sleep(sleeptime);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Sends event 3 as started from a new thread, so listener work does not block the caller.
	 */
	public void hangUpCall(){
		new Thread(new Runnable() {
			public void run() {
				WVRSim.this.sendEvent(new com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent(3), true);
			}
        }).start();
		}
	/**
	 * Sends the stop event, then ends and drops the myUser session. If myUser is already null, the
	 * resulting exception is printed and shutdown2 still runs.
	 */
	private void releaseComplex()
	{
		sendEvent(new com.ibm.voicetools.browser.wvrsim.ui.WVRSimEvent(0), false);
		try
		{
			myUser.Terminate();
	  		myUser.disconnect();
	  		myUser = null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		shutdown2();
	}
	
	/**
	 * Reports success without starting anything.
	 */
	public boolean startWSADNode(IProgressMonitor monitor)
	{
		return true;
	}

  /**
   * Duplicates are rejected using equals, so a listener added twice is notified once.
   */
  public void addWVRSimListener(WVRSimListener listener)
  {
    if (!listeners.contains(listener))
      listeners.add(listener);
  }

  public void removeWVRSimListener(WVRSimListener listener)
  {
    listeners.remove(listener);
  }
  
	/**
	 * Always answers true; the argument is not read.
	 */
	public boolean alreadyExported(String toolkitHome)
	{
		return true;
	}
	
	/**
	 * Imports the toolkit configuration with -replace, using the same 8 arguments filled by a
	 * running index. The process is neither waited for nor checked, so true only means it was
	 * launched.
	 */
	public boolean importToolkitconfig()
	{
		String[] cmds ;
		cmds= new String[8];
		InputStream stdErrorStream;
		int index=0;
		cmds[index++] = WVRSim.getJavaExecutablePath();
		cmds[index++] = "-Ddtj.home=" + wvrSimHome;
		cmds[index++] = "com.ibm.telephony.directtalk.ConfigManager";
		cmds[index++] = "-action";
		cmds[index++] = "import";
		cmds[index++] = "-configuration";
		cmds[index++] = "toolkit";
		cmds[index++] = "-replace";
		
		Process plexImpProc = VoiceToolkit.exec(cmds,WVRSimDir);
		try
		{
			// Standard output is drained first, then standard error, each on its own ReadThread.
			stdErrorStream = plexImpProc.getInputStream();
			ReadThread errThread = new ReadThread(this, stdErrorStream);
			errThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			stdErrorStream = plexImpProc.getErrorStream();
			ReadThread errThread = new ReadThread(this, stdErrorStream);
			errThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Exports the toolkit configuration with 7 arguments. As with import, completion is not
	 * awaited and true is returned once launched.
	 */
	public boolean exportToolkitconfig()
	{
		String[] cmds ;
		cmds= new String[7];
		InputStream stdErrorStream;
		int index= 0;
		cmds[index++] = WVRSim.getJavaExecutablePath();
		cmds[index++] = "-Ddtj.home=" + wvrSimHome;
		cmds[index++] = "com.ibm.telephony.directtalk.ConfigManager";
		cmds[index++] = "-action";
		cmds[index++] = "export";
		cmds[index++] = "-configuration";
		cmds[index++] = "toolkit";
		
		Process plexImpProc = VoiceToolkit.exec(cmds,WVRSimDir);
		try
		{
			stdErrorStream = plexImpProc.getInputStream();
			ReadThread errThread = new ReadThread(this, stdErrorStream);
			errThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			stdErrorStream = plexImpProc.getErrorStream();
			ReadThread errThread = new ReadThread(this, stdErrorStream);
			errThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return true;
	}
  /**
   * Writes the message prefixed with a timestamp. Any exception is swallowed so logging never
   * fails a caller.
   */
  public static void prt(String msg) {
	  try {
	  	String prtMsgs= getOptionFileSetting("debugmessages");
		System.out.println( date() + ":" +msg);
  	if (prtMsgs != null && prtMsgs.equals("true"))
		System.out.println( date() + ":" + msg);
	  }
	  catch (Exception e) {
	  	
	  }
  }
  /**
   * Used by the reader threads to echo child output one character at a time, without a timestamp.
   */
  public static void prt(char msg) {
	  try {
	  	String prtMsgs= getOptionFileSetting("debugmessages");
	  	System.out.print(msg);
	  	if (prtMsgs != null && prtMsgs.equals("true"))
	  	System.out.print(msg);
	  }
	  catch (Exception e) {
		  
	  }
  }
  /**
   * Builds a debug option key from the plugin id; for example "debugmessages" becomes
   * com.ibm.voicetools.browser.wvrsim/debug/debugmessages. A null key gives null.
   */
  private static String getOptionFileSetting(String  str){
		  	
  	if (str == null) return null;
  	return Platform.getDebugOption(
  	"com.ibm.voicetools.browser.wvrsim" +
  			"/debug" + 
  			"/" + str);
  }
  
	/**
	 * If no host manager is registered, it answers false without starting a process. Otherwise it
	 * queries the WSAD node's applications and looks for the browser's name in the output.
	 */
	public boolean isInSession()
	{
		prt(">isInSession");
		if (!isHostManagerRunning())
		{
			prt("<isInSession");
			return false;
		}
		String[] cmds ;
		// The fixed 7 entries plus the 2 configuration entries fill all 9 slots through index.
		cmds= new String[7+useToolkitCFF];
		int index=0;
		cmds[index++] = WVRSim.getJavaExecutablePath();
		cmds[index++] = "-Ddtj.home=" + wvrSimHome;
		cmds[index++] = "com.ibm.telephony.directtalk.PlexManagerImpl";
		cmds[index++] = "-action";
		cmds[index++] = "queryApplications";
		cmds[index++] = "-node";
		cmds[index++] = "WSAD";
		if (useToolkitCFF>0){
			cmds[index++]= "-configuration";
			cmds[index++]= "toolkit";
		}
		Process plexImpProc = VoiceToolkit.exec(cmds,WVRSimDir);
		ReadBrowserThread errThread = null;
		
		try
		{
			InputStream stdErrorStream = plexImpProc.getInputStream();
			errThread = new ReadBrowserThread(stdErrorStream);
			errThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try {
			// The captured output is read only after the query process has exited.
			plexImpProc.waitFor();
		}
		catch (java.lang.InterruptedException ie){
		}
		String temp = errThread.buffer.toString();
		prt("<isInSession");
		if (temp.indexOf("ToolkitVXML2Browser") >0)
			return true;
		return false;
	}
	
	/**
	 * Reads the IDE's TTS locale and maps it to a recognition locale. Empty results fall back to
	 * en_US, and both are written to tkLang in the plugin folder.
	 */
	private void saveLocale()
	{
		// Get TTS locale
		if (idePlugin == null)
		{
			idePlugin = VoiceToolkitPlugin.getDefault();
		}
		// If the plugin cannot be obtained, stringLocale keeps its value from the previous call,
		// or its initial empty value on the first.
		if (idePlugin != null)
			stringLocale = idePlugin.getCurrentLocale();
		
		// Get Reco locale
		VoiceToolkitLocale voiceLocale = new VoiceToolkitLocale();
		if (voiceLocale != null)
			recoLocale = voiceLocale.getEngineLocaleFromLocale(stringLocale);

		// The defaults are applied after the mapping, so an unknown TTS locale still maps through
		// as empty before being replaced.
		if (stringLocale.equals("")) stringLocale = "en_US";
		if (recoLocale.equals("")) recoLocale = "en_US";
		
		prt("TTS locale" + stringLocale + "Reco locale " + recoLocale);
//	Write the selected languages to the tkLang file in the plugin directory
		try
		{
			// Figure out the WVRSIM plugin location
			URL urlBase = new URL("platform:/plugin/com.ibm.voicetools.browser.wvrsim");
			URL url = Platform.resolve(urlBase);
	  		
			if (url != null)
			{
				String protocol = url.getProtocol();
			    if (protocol.equals("file")) 
			    { 
			    	// Also refreshes wvrSimHome from the plugin location, as in the constructor.
			    	wvrSimHome = VoiceToolkit.getFileURLPath(url);
					String langfilename=wvrSimHome + File.separatorChar + "tkLang";
					File langfile = new File(langfilename);
					// Append is false, so each call overwrites the file. With the defaults it
					// holds RecoLang=en_US and TTSLang=en_US.
					PrintWriter writer= new PrintWriter(new FileWriter(langfilename, false));
					writer.println("RecoLang=" + recoLocale);
					writer.println("TTSLang=" + stringLocale);
					writer.close();			    	
			    }
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		} 
		prt("TTS locale" + stringLocale + "Reco locale " + recoLocale);

	}
	
	/**
	 * Marks the browser stopped at once, then ends the simulator session from a background thread
	 * after a 2 s delay.
	 */
	public void browserClosed()
	{
		this.browserStopped = true;
		prt("Browser closed received, S");
		new Thread(new Runnable() {
			public void run() {
				try{
					Thread.currentThread();
					Thread.sleep(2000);
				}
				catch(Exception ie){}
				// myUser is read when the thread wakes, 2 s later, not when browserClosed is
				// called.
				myUser.TerminateFromSimulator();
			}
		}).start();
		
	}

	public boolean isBrowserStarted()
	{
		return browserStarted;
	}

	public void setBrowserStarted(boolean browserStarted)
	{
		this.browserStarted = browserStarted;
	}

	/**
	 * Passes the text to every WVRSimListener in order on the caller's thread, using the same
	 * filtering as sendEvent.
	 */
	public void logSimViewMessage(String str)
	{
		for (int i = 0; i < listeners.size(); i++)
	    {
	      final Object listener = listeners.get(i);
	      if (listener instanceof WVRSimListener)
	      {
	          ((WVRSimListener) listener).logMsg(str);
	      }
	    }
	}

	public boolean isBrowserStopped()
	{
		return browserStopped;
	}

	public void setBrowserStopped(boolean browserStopped)
	{
		this.browserStopped = browserStopped;
	}
	
	/**
	 * A new formatter is made on each call and gives dot-separated fields from year down to
	 * second.
	 */
	private static String date()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		return dateFormat.format(new Date());
	}

	/**
	 * The prompts location is stored in browserURI; getPromptsLocation returns that same field.
	 */
	public void setPromptsLocation(String text)
	{
		this.browserURI = text;
	}
	public String getPromptsLocation()
	{	
		return browserURI;
	}
	/**
	 * Return true if text prompts were found in the workspace
	 * @return boolean
	 */
	public boolean isLaunchBrowserInTextMode()
	{
		// The workspace is scanned again on each call, and text mode is chosen when any project
		// has the prompts file.
		if (getPromptsFile().equals(""))
			return false;
		else
			return true;
	}

	/**
	 * Returns the file-system path of the first VXML.vtkprompts file found in the workspace
	 * projects, or an empty string when none has one.
	 */
	public String getPromptsFile()
	{
		String cannotFindVRTkFile = "";
		String vrtkPromptsFileName = "VXML.vtkprompts";
		IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects= wsroot.getProjects();
		for(int i=0;i < projects.length;i++)
		{
			if (projects[i].getFullPath().toString() != null )
			{
				// A bare name matches only a file directly at the project root. Projects are
				// checked in the order the workspace root returns them, and the first match wins.
				IResource res = ((IContainer)projects[i]).findMember( vrtkPromptsFileName);
				if (res instanceof IFile)
				{
					return res.getLocation().toOSString();
				}
			}
		}
		return cannotFindVRTkFile;
	}
}
