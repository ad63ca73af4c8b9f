package com.ibm.voicetools.browser.wvrsim.ui;

/**
 * Hears the simulator's nodes start and stop, and its log lines.
 */
public interface WVRSimListener
{
  void nodeStarted(WVRSimEvent e);

  void nodeStopped(WVRSimEvent e);

  void logMsg(String msg);
}
