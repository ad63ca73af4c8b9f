package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * A VoiceXML debug target: it evaluates expressions in the suspended session and lists property names.
 */
public interface IVoiceXMLDebugTarget extends IDebugTarget
{
  String eval(String expr);

  String[] getPropertyNames(String expr);
}
