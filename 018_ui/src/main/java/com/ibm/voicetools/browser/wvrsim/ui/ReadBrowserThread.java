package com.ibm.voicetools.browser.wvrsim.ui;

import java.io.IOException;
import java.io.InputStream;

/**
 * Collects the output of a simulator command (a query of the node's applications) until its end.
 */
public class ReadBrowserThread extends Thread
{
  private final InputStream is;
  public final StringBuffer buffer = new StringBuffer();

  public ReadBrowserThread(InputStream is)
  {
    this.is = is;
  }

  public void run()
  {
    try
    {
      for (int c = is.read(); c != -1; c = is.read())
      {
        buffer.append((char)c);
      }
    }
    catch (IOException e)
    {
      SimUIPlugin.prt(e.getMessage());
    }
  }
}
