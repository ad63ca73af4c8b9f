/*
 * Plug-in activator of the debugger UI. The constructor keeps the instance in a static field that
 * getDefault, getActiveWorkbenchShell and log read, so those rely on the platform having created
 * the plug-in first. It also reads optional settings from plugin.options and logs errors under its
 * id.
 */
package com.ibm.voicetools.debug.vxml.ui;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The VoiceXML debugger's user interface plug-in: launch tabs, launch shortcut and breakpoint dialogs.
 */
public class VXMLUIModelPlugin extends AbstractUIPlugin
{
  private static VXMLUIModelPlugin plugin;

  public VXMLUIModelPlugin()
  {
    // Until the platform constructs the plug-in, getDefault returns null.
    plugin = this;
  }

  public static VXMLUIModelPlugin getDefault()
  {
    return plugin;
  }

  public static String getUniqueIdentifier()
  {
    return "com.ibm.voicetools.debug.vxml.ui";
  }

  public static Shell getActiveWorkbenchShell()
  {
    IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
    return window == null ? null : window.getShell();
  }

  /** The value of an entry of this plug-in's plugin.options, or init when there is none. */
  public String getOption(String key, String init)
  {
    try
    {
      // The file is read again on every call; a missing file or any other failure falls to the
      // catch and yields init.
      URL url = Platform.asLocalURL(new URL("platform:/plugin/" + getUniqueIdentifier() + "/plugin.options"));
      Properties props = new Properties();
      InputStream in = url.openStream();
      try
      {
        props.load(in);
      }
      finally
      {
        in.close();
      }
      return props.getProperty(key, init);
    }
    catch (Exception e)
    {
      return init;
    }
  }

  public static void log(Throwable e)
  {
    // A null message is logged as the text "null"; the throwable is passed along so its stack
    // trace is kept.
    getDefault().getLog().log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, String.valueOf(e.getMessage()), e));
  }
}
