package com.ibm.voicetools.debug.vxml.launcher.sourcelookup;

import com.ibm.voicetools.debug.vxml.model.URLStorage;
import com.ibm.voicetools.debug.vxml.model.VoiceXMLStackFrame;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.IStackFrame;

/**
 * Finds the source of a VoiceXML stack frame: the workspace file of its document when there is one, else
 * the document as the voice server loaded it.
 */
public class VoiceXMLSourceLocator implements ISourceLocator
{
  private final ILaunchConfiguration configuration;

  public VoiceXMLSourceLocator(ILaunchConfiguration configuration)
  {
    this.configuration = configuration;
  }

  public Object getSourceElement(IStackFrame stackFrame)
  {
    if (!(stackFrame instanceof VoiceXMLStackFrame))
    {
      return null;
    }
    VoiceXMLStackFrame frame = (VoiceXMLStackFrame)stackFrame;
    URLStorage doc = frame.getVoiceXMLDebugTarget().getDocManager().getDocument(frame.getURI());
    if (doc == null)
    {
      return null;
    }
    IFile file = (IFile)doc.getAdapter(IFile.class);
    return file != null ? (Object)file : doc;
  }
}
