package com.ibm.voice.server.sip.proxy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A call known to the proxy: its Call-ID and its status (0 connecting, 1 connected, 2 disconnecting,
 * 3 disconnected). Status changes go to the listeners as "status" property changes with Integer values.
 */
public class Session
{
  private String callId;
  private int status = 3;
  private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

  public String getCallId()
  {
    return callId;
  }

  public void setCallId(String callId)
  {
    this.callId = callId;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    int old = this.status;
    this.status = status;
    listeners.firePropertyChange("status", new Integer(old), new Integer(status));
  }

  public void addListener(PropertyChangeListener listener)
  {
    listeners.addPropertyChangeListener(listener);
  }

  public void removeListener(PropertyChangeListener listener)
  {
    listeners.removePropertyChangeListener(listener);
  }
}
