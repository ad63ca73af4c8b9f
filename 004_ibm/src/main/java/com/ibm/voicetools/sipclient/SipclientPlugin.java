package com.ibm.voicetools.sipclient;

import com.ibm.voice.server.sip.phone.SIPPhone;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The SIP phone plug-in. It owns the one SIPPhone that the phone view dials with, and reads the phone's
 * settings files (phone.properties, rtpm.properties) from the bundle.
 */
public class SipclientPlugin extends AbstractUIPlugin
{
  private static SipclientPlugin plugin;
  private static SIPPhone sipPhone;

  public SipclientPlugin()
  {
    plugin = this;
  }

  public static SipclientPlugin getDefault()
  {
    return plugin;
  }

  /** The phone is made on first use; its SIP stack binds the port of phone.properties. */
  public static synchronized SIPPhone getSipPhone()
  {
    if (sipPhone == null)
    {
      sipPhone = new SIPPhone();
    }
    return sipPhone;
  }

  /** Opens a settings file at the root of this bundle, or returns null when there is none. */
  public static InputStream getStreamFromProperties(String name) throws IOException
  {
    URL url = plugin == null ? null : plugin.getBundle().getEntry(name);
    return url == null ? null : url.openStream();
  }

  /** Prints a trace line when the option com.ibm.voicetools.sipclient/debug/debugmessages is true. */
  public static void prt(String msg)
  {
    if ("true".equals(Platform.getDebugOption("com.ibm.voicetools.sipclient/debug/debugmessages")))
    {
      System.out.println(msg);
    }
  }
}
