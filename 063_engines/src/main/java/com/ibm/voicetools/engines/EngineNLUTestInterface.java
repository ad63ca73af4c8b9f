/*
 * Controls an NLU test that recoNLUTest returns; connect and startTest take the same NLU file
 * objects string, and every method may throw EngineNotFoundException.
 */
package com.ibm.voicetools.engines;

public interface EngineNLUTestInterface
{
  public abstract void connect(String NLUFileObjects) throws EngineNotFoundException;
  public abstract void startTest(String NLUFileObjects, String context) throws EngineNotFoundException;
  public abstract void stopTest() throws EngineNotFoundException;
  public abstract void setListener(EngineNLUTestListener listener) throws EngineNotFoundException;
}
