package com.ibm.voicetools.browser.wvrsim.ui;

import com.ibm.wvr.vxml2.DTBDException;
import com.ibm.wvr.vxml2.DTBDebugObject;

import java.rmi.registry.LocateRegistry;

/**
 * The simulator controller's line to the simulator runtime's VoiceXML debug object ("DTBDebugObject" in
 * the runtime's RMI registry): the nodes that run, and the end of the session.
 */
public class VoiceXMLDTBDUser
{
  private DTBDebugObject debugObject;

  /** Connects to the runtime on host:port, by default this machine's registry port 26924. */
  public void connect(String host, String port) throws DTBDException
  {
    try
    {
      debugObject = (DTBDebugObject)LocateRegistry.getRegistry(host, port == null ? WVRSim.HOSTMANAGER_REGISTRY : Integer.parseInt(port))
          .lookup("DTBDebugObject");
    }
    catch (Exception e)
    {
      throw new DTBDException("No simulator runtime: " + e.getMessage());
    }
  }

  public void disconnect()
  {
    debugObject = null;
  }

  public String[] listNodes() throws DTBDException
  {
    if (debugObject == null)
    {
      connect(null, null);
    }
    try
    {
      return debugObject.listNodes();
    }
    catch (Exception e)
    {
      debugObject = null;
      throw new DTBDException(e.getMessage());
    }
  }

  /** Ends the session in the runtime. */
  public void Terminate()
  {
    try
    {
      if (debugObject != null)
      {
        debugObject.terminate();
      }
    }
    catch (Exception e)
    {
      SimUIPlugin.prt(e.getMessage());
    }
  }

  /** The runtime ended the session itself. */
  public void TerminateFromSimulator()
  {
    disconnect();
  }

  /** Whether a debug launch drives the session: never here, since the VoiceXML debugger talks SIP to the voice server. */
  public boolean isLaunchDebugMode()
  {
    return false;
  }
}
