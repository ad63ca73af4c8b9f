package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLNewFileBreakpoint;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The VoiceXML debug model plug-in: its id is the debug model id of every VoiceXML debug element and
 * breakpoint. It keeps the current debug target, reads the model's options from plugin.options and makes
 * the model's breakpoints.
 */
public class VoiceXMLDebugModelPlugin extends AbstractUIPlugin
{
  public static final String VOICEXML_LAUNCH_TYPE = "com.ibm.voicetools.debug.vxml.launcher.voiceXMLConfig";
  public static final String JSV_LAUNCH_TYPE = "com.ibm.voicetools.debug.vxml.launcher.jsvConfig";

  private static VoiceXMLDebugModelPlugin plugin;
  private VoiceXMLDebugTarget debugTarget;
  private boolean shuttingDown = false;

  public VoiceXMLDebugModelPlugin()
  {
    plugin = this;
  }

  public static VoiceXMLDebugModelPlugin getDefault()
  {
    return plugin;
  }

  public static String getUniqueIdentifier()
  {
    return "com.ibm.voicetools.debug.vxml.model";
  }

  public void stop(BundleContext context) throws Exception
  {
    shuttingDown = true;
    super.stop(context);
  }

  public boolean isShuttingDown()
  {
    return shuttingDown;
  }

  public VoiceXMLDebugTarget getDebugTarget()
  {
    return debugTarget;
  }

  public void setDebugTarget(VoiceXMLDebugTarget target)
  {
    debugTarget = target;
  }

  /** Prints a trace line when the option com.ibm.voicetools.debug.vxml.model/debug/debugmessages is true. */
  public static void debugMsg(String msg)
  {
    if ("true".equals(Platform.getDebugOption(getUniqueIdentifier() + "/debug/debugmessages")))
    {
      System.out.println(msg);
    }
  }

  public static void log(Throwable e)
  {
    if (plugin != null)
    {
      plugin.getLog().log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, String.valueOf(e.getMessage()), e));
    }
  }

  public static void throwDebugException(String message, int code, Throwable cause) throws DebugException
  {
    throw new DebugException(new Status(IStatus.ERROR, getUniqueIdentifier(), code, message == null ? String.valueOf(cause) : message, cause));
  }

  /** The value of an entry of this plug-in's plugin.options, or init when there is none. */
  public String getOption(String key, String init)
  {
    try
    {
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

  public boolean isVoiceXMLLaunchConfigType(ILaunchConfiguration conf)
  {
    return isLaunchConfigType(conf, VOICEXML_LAUNCH_TYPE);
  }

  public boolean isVoiceXMLJavaServerPageLaunchConfigType(ILaunchConfiguration conf)
  {
    return isLaunchConfigType(conf, JSV_LAUNCH_TYPE);
  }

  private boolean isLaunchConfigType(ILaunchConfiguration conf, String typeId)
  {
    try
    {
      return conf != null && typeId.equals(conf.getType().getIdentifier());
    }
    catch (CoreException e)
    {
      return false;
    }
  }

  /** Makes the breakpoint that suspends a session when it enters a new document. */
  public static VoiceXMLNewFileBreakpoint createNewFileBreakpoint(IResource resource, boolean register, Map attributes) throws CoreException
  {
    return new VoiceXMLNewFileBreakpoint(resource, register, attributes == null ? new HashMap() : attributes);
  }

  /** The VoiceXML line breakpoint on the given line, or null when there is none. */
  public static IBreakpoint lineBreakpointExists(int lineNumber) throws CoreException
  {
    IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(getUniqueIdentifier());
    for (int i = 0; i < breakpoints.length; i++)
    {
      if (breakpoints[i] instanceof VoiceXMLLineBreakpoint && ((VoiceXMLLineBreakpoint)breakpoints[i]).getLineNumber() == lineNumber)
      {
        return breakpoints[i];
      }
    }
    return null;
  }
}
