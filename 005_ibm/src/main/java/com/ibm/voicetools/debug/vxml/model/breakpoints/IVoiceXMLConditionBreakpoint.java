package com.ibm.voicetools.debug.vxml.model.breakpoints;

import org.eclipse.core.runtime.CoreException;

/**
 * A VoiceXML breakpoint with an ECMAScript condition: evaluation type 1 stops when the condition is true,
 * 0 when its value differs from the recorded evaluation result.
 */
public interface IVoiceXMLConditionBreakpoint extends IVoiceXMLBreakpoint
{
  String getCondition() throws CoreException;

  void setCondition(String condition) throws CoreException;

  boolean isConditionEnabled() throws CoreException;

  void setConditionEnabled(boolean enabled) throws CoreException;

  int getEvaluationType() throws CoreException;

  String getEvaluationResult() throws CoreException;

  boolean supportsCondition();
}
