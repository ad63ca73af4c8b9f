package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A breakpoint of the VoiceXML debug model.
 */
public interface IVoiceXMLBreakpoint extends IBreakpoint
{
  /** Whether the session of thread, now at line lineNumber of the document url, stops here. */
  boolean checkBreakpoint(VoiceXMLThread thread, String url, int lineNumber);

  /** An expired breakpoint no longer stops sessions until it is set again. */
  void setExpired(boolean expired) throws CoreException;
}
