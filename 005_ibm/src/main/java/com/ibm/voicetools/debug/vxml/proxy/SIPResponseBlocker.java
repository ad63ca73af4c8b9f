package com.ibm.voicetools.debug.vxml.proxy;

import com.ibm.voice.server.common.message.vxmlev.VXMLEVMessage;

/**
 * Holds a request's thread until the voice server's response with the same sequence number arrives, or
 * until the wait times out.
 */
public class SIPResponseBlocker
{
  /** How long a request waits for its response, in milliseconds. */
  static final long TIMEOUT = 5000;

  private VXMLEVMessage response = null;
  private boolean answered = false;

  /** Returns the response, or null when none came in time. */
  public synchronized VXMLEVMessage waitOnResponse(int seqnbr)
  {
    long end = System.currentTimeMillis() + TIMEOUT;
    long left = TIMEOUT;
    while (!answered && left > 0)
    {
      try
      {
        wait(left);
      }
      catch (InterruptedException e)
      {
        break;
      }
      left = end - System.currentTimeMillis();
    }
    return response;
  }

  public synchronized void resume(VXMLEVMessage message)
  {
    response = message;
    answered = true;
    notifyAll();
  }
}
