/*
 * Stand-in for the simulator runtime's VoiceXML debug object (not served), bound as "DTBDebugObject" in
 * the runtime's RMI registry: the nodes that run and the end of the session.
 */
package com.ibm.wvr.vxml2;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DTBDebugObject extends Remote
{
  String[] listNodes() throws RemoteException;

  void terminate() throws RemoteException;
}
