package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.Breakpoint;

/**
 * Base of the VoiceXML breakpoints: a marker of the debug model, with a hit count, an expired flag for
 * breakpoints that no longer apply after their session, and a suspended flag while the session stands at
 * it.
 */
public abstract class VoiceXMLBreakpoint extends Breakpoint implements IVoiceXMLBreakpoint
{
  public static final String SOURCE_NAME = "com.ibm.voicetools.debug.vxml.model.attrib.sourceName";
  public static final String HIT_COUNT = "com.ibm.voicetools.debug.vxml.model.attrib.hitCount";
  public static final String EXPIRED = "com.ibm.voicetools.debug.vxml.model.attrib.expired";

  private boolean suspended = false;

  public String getModelIdentifier()
  {
    return VoiceXMLDebugModelPlugin.getUniqueIdentifier();
  }

  /** Runs the marker changes as one workspace operation. */
  protected void run(IWorkspaceRunnable runnable) throws DebugException
  {
    run(null, runnable);
  }

  /** Adds this breakpoint to the breakpoint manager when register is true. */
  protected void register(boolean register) throws CoreException
  {
    if (register)
    {
      DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
    }
    else
    {
      setRegistered(false);
    }
  }

  public int getHitCount() throws CoreException
  {
    return ensureMarker().getAttribute(HIT_COUNT, -1);
  }

  public boolean isExpired() throws CoreException
  {
    return ensureMarker().getAttribute(EXPIRED, false);
  }

  public void setExpired(boolean expired) throws CoreException
  {
    setAttribute(EXPIRED, expired);
  }

  public boolean isSuspended()
  {
    return suspended;
  }

  public void setSuspended(boolean suspended)
  {
    this.suspended = suspended;
  }

  /** Called when the session of thread ends; the session no longer stands at this breakpoint. */
  public void cleanupForThreadTermination(VoiceXMLThread thread)
  {
    setSuspended(false);
  }

  /** The marker's text: source name and line, and the hit count when there is one. */
  protected String getMarkerMessage(int hitCount) throws CoreException
  {
    String source = ensureMarker().getAttribute(SOURCE_NAME, "");
    String message = MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLBreakpoint.markerMessage"),
        new Object[] {source, String.valueOf(ensureMarker().getAttribute(IMarker.LINE_NUMBER, -1))});
    if (hitCount > 0)
    {
      message += MessageFormat.format(VoiceXMLBreakpointMessages.getString("VXMLBreakpoint.hitCount"), new Object[] {String.valueOf(hitCount)});
    }
    return message;
  }
}
