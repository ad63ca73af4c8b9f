package com.ibm.voicetools.browser.wvrsim.ui;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The simulator controller: starts and stops the simulator's host manager and nodes and tells its
 * listeners.
 */
public interface IWVRSim
{
  boolean startHostManager(IProgressMonitor monitor);

  boolean startVRNode(IProgressMonitor monitor);

  boolean stopNode(String nodeName);

  boolean isNodeRunning(String nodeName);

  void addWVRSimListener(WVRSimListener listener);

  void removeWVRSimListener(WVRSimListener listener);
}
