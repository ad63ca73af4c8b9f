package com.ibm.voicetools.debug.vxml.model.breakpoints;

import org.eclipse.debug.core.DebugException;

/**
 * A line breakpoint of the variable-modification marker type: it stops when the watched variable's value
 * has changed.
 */
public class VoiceXMLVariableBreakpoint extends VoiceXMLLineBreakpoint
{
  /** For the breakpoint manager, which restores persisted breakpoints with setMarker. */
  public VoiceXMLVariableBreakpoint() throws DebugException
  {
  }
}
