/*
 * Stand-in for the simulator runtime's dial pad (not served), bound as "ToolkitObject" in the runtime's
 * RMI registry: the keys pressed on the simulator phone view.
 */
package com.ibm.telephony.directtalk;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Dialpad extends Remote
{
  void keyPressed(String key) throws RemoteException;
}
