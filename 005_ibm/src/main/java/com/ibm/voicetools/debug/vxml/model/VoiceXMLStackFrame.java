package com.ibm.voicetools.debug.vxml.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;

/**
 * One document of a suspended VoiceXML session: its URI and the line the session stands at. The top frame
 * shows the session's variables, read from the voice server through the thread's variable manager when the
 * frame is first asked for them after a suspend.
 */
public class VoiceXMLStackFrame extends VoiceXMLDebugElement implements IStackFrame
{
  private final VoiceXMLThread thread;
  private IVTLocation location;
  private boolean top;
  private boolean variablesRead = false;

  public VoiceXMLStackFrame(VoiceXMLThread thread)
  {
    super(thread.getVoiceXMLDebugTarget());
    this.thread = thread;
    setClassName(getClass().getName());
  }

  /** Moves the frame to a new location; the top frame reads its variables anew. */
  public void update(IVTLocation location, boolean top)
  {
    this.location = location;
    this.top = top;
    variablesRead = false;
  }

  public String getURI()
  {
    return location == null ? null : location.getURI();
  }

  public IThread getThread()
  {
    return thread;
  }

  public IVariable[] getVariables() throws DebugException
  {
    if (!top || !isSuspended())
    {
      return new IVariable[0];
    }
    VoiceXMLVariableManager varMgr = thread.getVarManager();
    if (!variablesRead)
    {
      variablesRead = true;
      varMgr.buildVariableTree();
    }
    IVariable[] vars = varMgr.getVariables();
    return vars == null ? new IVariable[0] : vars;
  }

  public boolean hasVariables() throws DebugException
  {
    return top && isSuspended();
  }

  /** The line in the document's source as shown: without the aggregator's lines when they are hidden. */
  public int getLineNumber() throws DebugException
  {
    return location == null ? -1 : getVoiceXMLDebugTarget().getDocManager().getActualLineNum(getURI(), location.getLine());
  }

  public int getCharStart() throws DebugException
  {
    return location == null ? -1 : location.getCharStart();
  }

  public int getCharEnd() throws DebugException
  {
    return -1;
  }

  /** The document's name and line, as "hello.vxml line: 12". */
  public String getName() throws DebugException
  {
    String uri = getURI();
    String name = uri == null ? "" : uri.substring(uri.lastIndexOf('/') + 1);
    return name + VoiceXMLDebugModelMessages.getFormattedString("StackFrame_line_{0}", String.valueOf(getLineNumber()));
  }

  public IRegisterGroup[] getRegisterGroups() throws DebugException
  {
    return new IRegisterGroup[0];
  }

  public boolean hasRegisterGroups() throws DebugException
  {
    return false;
  }

  public Object getAdapter(Class adapter)
  {
    if (adapter == IStackFrame.class || adapter == VoiceXMLStackFrame.class)
    {
      return this;
    }
    return super.getAdapter(adapter);
  }

  public boolean canStepInto()
  {
    return thread.canStepInto();
  }

  public boolean canStepOver()
  {
    return thread.canStepOver();
  }

  public boolean canStepReturn()
  {
    return thread.canStepReturn();
  }

  public boolean isStepping()
  {
    return thread.isStepping();
  }

  public void stepInto() throws DebugException
  {
    thread.stepInto();
  }

  public void stepOver() throws DebugException
  {
    thread.stepOver();
  }

  public void stepReturn() throws DebugException
  {
    thread.stepReturn();
  }

  public boolean canResume()
  {
    return thread.canResume();
  }

  public boolean canSuspend()
  {
    return thread.canSuspend();
  }

  public boolean isSuspended()
  {
    return thread.isSuspended();
  }

  public void resume() throws DebugException
  {
    thread.resume();
  }

  public void suspend() throws DebugException
  {
    thread.suspend();
  }

  public boolean canTerminate()
  {
    return thread.canTerminate();
  }

  public boolean isTerminated()
  {
    return thread.isTerminated();
  }

  public void terminate() throws DebugException
  {
    thread.terminate();
  }
}
