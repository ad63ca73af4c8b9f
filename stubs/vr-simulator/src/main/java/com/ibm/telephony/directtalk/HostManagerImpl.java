/*
 * Stand-in for the simulator runtime's host manager (not served): the one program of the stand-in runtime.
 * It opens the RMI registry on port 26924 with the host manager ("DT_HostManager"), the VoiceXML debug
 * object ("DTBDebugObject", node "Node1") and the dial pad ("ToolkitObject"); each key pressed on the dial
 * pad is reported to the simulator view's log port (8001) as a "tk_Browser_Log" message. With -terminate it
 * ends a running host manager. Usage: java com.ibm.telephony.directtalk.HostManagerImpl [-terminate]
 */
package com.ibm.telephony.directtalk;

import com.ibm.wvr.vxml2.DTBDebugObject;

import java.io.OutputStream;
import java.net.Socket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public class HostManagerImpl extends UnicastRemoteObject implements DTBDebugObject, Dialpad
{
  public static final int REGISTRY_PORT = 26924;
  public static final int TOOLKIT_LOG_PORT = 8001;

  private boolean running = true;

  public HostManagerImpl() throws RemoteException
  {
  }

  public String[] listNodes()
  {
    return running ? new String[] {"Node1"} : new String[0];
  }

  public void terminate()
  {
    running = false;
    new Thread()
    {
      public void run()
      {
        try
        {
          Thread.sleep(200);
        }
        catch (InterruptedException e)
        {
        }
        System.exit(0);
      }
    }.start();
  }

  public void keyPressed(String key)
  {
    TxRxMessage msg = new TxRxMessage();
    msg.setVerb("tk_Browser_Log");
    msg.addValue("0", "DTMF key " + key);
    try
    {
      Socket s = new Socket("localhost", TOOLKIT_LOG_PORT);
      OutputStream os = s.getOutputStream();
      os.write(msg.getMessage().getBytes());
      os.close();
      s.close();
    }
    catch (Exception e)
    {
      // no simulator view listens
    }
  }

  public static void main(String[] args) throws Exception
  {
    if (args.length > 0 && args[0].equals("-terminate"))
    {
      ((DTBDebugObject)LocateRegistry.getRegistry(REGISTRY_PORT).lookup("DTBDebugObject")).terminate();
      return;
    }
    Registry registry = LocateRegistry.createRegistry(REGISTRY_PORT);
    HostManagerImpl host = new HostManagerImpl();
    registry.rebind("DT_HostManager", (Remote)host);
    registry.rebind("DTBDebugObject", (Remote)host);
    registry.rebind("ToolkitObject", (Remote)host);
    System.out.println("simulator host manager started");
  }
}
