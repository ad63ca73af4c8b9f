package com.ibm.voicetools.engines;

import java.util.Hashtable;

/**
 * Return codes are grouped by range; 4-5 and 102 are unassigned, so new codes must not reuse
 * existing numbers.
 */
public interface EngineNLUTestListener
{

  // Return codes for many methods. 
  /*0-1*/
    public static final int ENGINE_NOT_CONNECTED           = 0;
    public static final int ENGINE_CONNECTED               = 1;

  /*2-3*/
    public static final int ENGINE_START_LISTENING         = 2;
    public static final int ENGINE_STOP_LISTENING          = 3;

  /*6*/
    public static final int RUNTIME_EXCEPTION              = 6;
  // Recognizer

  /*101*/
    public static final int RESOURCE_NOT_AVAILABLE         = 101; // atleast 1 resource is set to YES and it cannot be found
  
    /**
     * 103 sits in the recognizer range next to RESOURCE_NOT_AVAILABLE.
     */
    public static final int CONTEXT_NOT_AVAILABLE          = 103; // startListening failed to set speech context

  // Called for the information from a recognized word.
  public abstract void wordRecognized(Hashtable gzrObject);
  // Called when the callbacks from the recognition engine are called for
  // getting the state of the engine. i.e. getListening etc.
  public abstract void engineState(float stateTime);
  
}
