/*
 * Suspends a VoiceXML session when it reaches a document other than the last one recorded in the
 * marker. The constructor creates and fills the marker in one workspace operation and may register
 * it with the breakpoint manager. checkBreakpoint compares the thread's workspace path for the URL
 * with that record and, on a change, stores the new path.
 */
package com.ibm.voicetools.debug.vxml.model.breakpoints;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLThread;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Suspends a session when it enters a document other than the one it was last in. The last document's
 * workspace path is kept in the marker.
 */
public class VoiceXMLNewFileBreakpoint extends VoiceXMLBreakpoint
{
  public static final String VOICEXML_NEWFILE_BREAKPOINT = "com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker";
  public static final String LAST_FILE = "com.ibm.voicetools.debug.vxml.model.attrib.lastFile";

  /** For the breakpoint manager, which restores persisted breakpoints with setMarker. */
  public VoiceXMLNewFileBreakpoint()
  {
  }

  public VoiceXMLNewFileBreakpoint(final IResource resource, final boolean register, final Map attributes) throws DebugException
  {
    run(new IWorkspaceRunnable()
    {
      public void run(IProgressMonitor monitor) throws CoreException
      {
        setMarker(resource.createMarker(VOICEXML_NEWFILE_BREAKPOINT));
        // The caller's map is changed in place, and these three entries replace any the caller put
        // there.
        attributes.put(IBreakpoint.ID, getModelIdentifier());
        attributes.put(IBreakpoint.ENABLED, Boolean.TRUE);
        attributes.put(IMarker.MESSAGE, VoiceXMLBreakpointMessages.getString("VXMLNewFileBreakpoint.markerMessage"));
        ensureMarker().setAttributes(attributes);
        register(register);
      }
    });
  }

  public void setSourceFilename(String name) throws CoreException
  {
    setAttribute(LAST_FILE, name);
  }

  public boolean checkBreakpoint(VoiceXMLThread thread, String url, int lineNumber)
  {
    try
    {
      if (!isEnabled())
      {
        return false;
      }
      String file = thread.getURLWorkspacePath(url);
      // A URL with no workspace path never stops the session and leaves the record as it was; the
      // comparison ignores case, so "/p/A.vxml" after "/p/a.vxml" does not stop.
      if (file == null || file.equalsIgnoreCase(ensureMarker().getAttribute(LAST_FILE, null)))
      {
        return false;
      }
      // After "/p/a.vxml", entering "/p/b.vxml" returns true and records it, so the next check in
      // "/p/b.vxml" returns false.
      setSourceFilename(file);
      return true;
    }
    catch (CoreException e)
    {
      // A marker that cannot be read or written counts as no stop.
      return false;
    }
  }
}
