/*
 * Finds the VoiceXML breakpoint on the editor ruler line last clicked, by matching the markers of
 * the debug model's breakpoints on resource and line, and opens its properties dialog. Until init
 * supplies the editor and ruler, getBreakpoint returns null, so update disables the action and run
 * does nothing.
 */
package com.ibm.voicetools.debug.vxml.ui.actions;

import com.ibm.voicetools.debug.vxml.model.VoiceXMLDebugModelPlugin;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.ui.dialogs.VoiceXMLBreakpointPropertiesDialog;
import com.ibm.voicetools.editor.vxml.IActionInit;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The debugger's side of the VoiceXML editor's "edit breakpoint" ruler action: opens the breakpoint
 * properties dialog for the VoiceXML breakpoint on the ruler line last clicked.
 */
public class EditBreakpointAction extends Action implements IActionInit
{
  private ITextEditor editor;
  private IVerticalRulerInfo ruler;

  public void init(ITextEditor editor, IVerticalRulerInfo ruler)
  {
    this.editor = editor;
    this.ruler = ruler;
  }

  /** The VoiceXML breakpoint on the ruler's last clicked line, or null. */
  protected IVoiceXMLBreakpoint getBreakpoint()
  {
    if (editor == null || ruler == null)
    {
      return null;
    }
    // An input that does not adapt to a workspace resource cannot be matched against a marker's
    // resource, so it gives null.
    IResource res = editor.getEditorInput().getAdapter(IResource.class);
    if (res == null)
    {
      return null;
    }
    int line = ruler.getLineOfLastMouseButtonActivity() + 1;
    IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(VoiceXMLDebugModelPlugin.getUniqueIdentifier());
    for (int i = 0; i < breakpoints.length; i++)
    {
      IMarker marker = breakpoints[i].getMarker();
      if (breakpoints[i] instanceof IVoiceXMLBreakpoint && marker != null && res.equals(marker.getResource())
          && marker.getAttribute(IMarker.LINE_NUMBER, -1) == line)
      {
        // When several breakpoints sit on the same line, the first one the manager lists wins.
        return (IVoiceXMLBreakpoint)breakpoints[i];
      }
    }
    return null;
  }

  public void run()
  {
    IVoiceXMLBreakpoint bp = getBreakpoint();
    if (bp != null)
    {
      new VoiceXMLBreakpointPropertiesDialog(editor.getSite().getShell(), bp).open();
    }
  }

  public void update()
  {
    setEnabled(getBreakpoint() != null);
  }
}
