package com.ibm.voicetools.browser.wvrsim.ui;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The simulator view's callback object for the simulator runtime: status lines and the keypad's state go
 * to the view.
 */
public class DialerHandler extends UnicastRemoteObject
{
  private final SimView view;

  public DialerHandler(SimView view) throws RemoteException
  {
    this.view = view;
  }

  public void updateStatus(String status) throws RemoteException
  {
    view.updateStatus(status);
  }

  public void toggleButtons(boolean enabled) throws RemoteException
  {
    view.ToggleButtons(enabled);
  }
}
