package com.ibm.voicetools.debug.vxml.ui.actions;

import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLLineBreakpoint;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.ISourceEditingTextTools;
import org.eclipse.wst.sse.ui.internal.provisional.extensions.breakpoint.IBreakpointProvider;

import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;

/**
 * Sets VoiceXML line breakpoints from the VoiceXML editor's ruler: the breakpoint marks the whole line in
 * the editor's file and names the file by its workspace path, which the debug model matches against the
 * documents the voice server loads.
 */
public class VoiceXMLBreakpointProvider implements IBreakpointProvider
{
  public IStatus addBreakpoint(IDocument document, IEditorInput input, int lineNumber, int offset) throws CoreException
  {
    IResource res = getResource(input);
    if (res == null)
    {
      return new Status(IStatus.INFO, VXMLUIModelPlugin.getUniqueIdentifier(), IStatus.INFO, "No workspace file", null);
    }
    int charStart = -1, charEnd = -1;
    try
    {
      IRegion line = document.getLineInformation(lineNumber - 1);
      charStart = line.getOffset();
      charEnd = line.getOffset() + line.getLength();
    }
    catch (BadLocationException e)
    {
      // the breakpoint keeps its line only
    }
    new VoiceXMLLineBreakpoint(res, res.getFullPath().toString(), lineNumber, charStart, charEnd, 0, true, new HashMap());
    return Status.OK_STATUS;
  }

  public IResource getResource(IEditorInput input)
  {
    return (IResource)input.getAdapter(IFile.class);
  }

  public void setSourceEditingTextTools(ISourceEditingTextTools tools)
  {
  }
}
