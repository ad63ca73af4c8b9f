/*
 * Stand-in for the simulator runtime's VoiceXML debugger exception (not served): the runtime's debug
 * object cannot be reached or refused a request.
 */
package com.ibm.wvr.vxml2;

public class DTBDException extends Exception
{
  public DTBDException(String message)
  {
    super(message);
  }
}
