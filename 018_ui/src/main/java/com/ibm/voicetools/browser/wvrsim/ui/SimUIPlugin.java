package com.ibm.voicetools.browser.wvrsim.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The voice-response simulator's user interface plug-in: it owns the simulator controller (WVRSim) that
 * the simulator phone view listens to.
 */
public class SimUIPlugin extends AbstractUIPlugin
{
  private static SimUIPlugin plugin;
  private WVRSim wvrSim;

  public SimUIPlugin()
  {
    plugin = this;
  }

  public static SimUIPlugin getDefault()
  {
    return plugin;
  }

  public synchronized WVRSim getWVRSimObject()
  {
    if (wvrSim == null)
    {
      wvrSim = new WVRSim();
    }
    return wvrSim;
  }

  /** Prints a trace line when the option com.ibm.voicetools.browser.wvrsim.ui/debug/debugmessages is true. */
  public static void prt(String msg)
  {
    if ("true".equals(Platform.getDebugOption("com.ibm.voicetools.browser.wvrsim.ui/debug/debugmessages")))
    {
      System.out.println(msg);
    }
  }
}
