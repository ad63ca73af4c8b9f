package com.ibm.voicetools.debug.vxml.model.breakpoints;

import org.eclipse.core.runtime.CoreException;

/**
 * A VoiceXML breakpoint that stops when a variable's value differs from the recorded one.
 */
public interface IVoiceXMLVariableBreakpoint extends IVoiceXMLBreakpoint
{
  String getVarName() throws CoreException;

  String getVarValue() throws CoreException;

  void setVarName(String name) throws CoreException;

  boolean isVarModConditionEnabled() throws CoreException;

  void setVarModConditionEnabled(boolean enabled) throws CoreException;

  boolean supportsVarModCondition();
}
