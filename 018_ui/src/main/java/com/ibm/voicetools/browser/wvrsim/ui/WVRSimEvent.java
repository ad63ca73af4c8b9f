package com.ibm.voicetools.browser.wvrsim.ui;

/**
 * A change of the simulator: node is 0 for the voice-response node, 1 for the host manager, 2 for the
 * VoiceXML browser and 3 for a hang-up request.
 */
public class WVRSimEvent
{
  public final int node;

  public WVRSimEvent(int node)
  {
    this.node = node;
  }
}
