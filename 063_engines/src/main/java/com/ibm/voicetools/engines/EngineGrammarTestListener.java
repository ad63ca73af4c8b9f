package com.ibm.voicetools.engines;

import java.util.Hashtable;

/**
 * Receives callbacks while a grammar test runs; recognition and rejection details arrive as
 * Hashtable entries.
 */
public interface EngineGrammarTestListener
{
  /**
   * These are fixed int codes; keep the values stable, since callers compare the numbers directly.
   */
  public static final int TYPE_UNKNOWN     = 0;
  public static final int TYPE_RECOGNIZER  = 1;
  public static final int TYPE_SYNTHESIZER = 2;
  public static final int TYPE_GRAMMAR     = 3;
  public static final int TYPE_PACKAGE     = 4;
  public static final int TYPE_LEXICON     = 5;
  
  // Called when the callbacks from the recognition engine are called for
  // getting the state of the engine. i.e. getLisening etc.
  public abstract void engineState(float stateTime);
  // Called to display the audio level for the recognition engine when testing.
  public abstract void setAudioLevel(float level);
  // Called for status from the Recognition Engine
  public abstract void status(int messageType, String statusString, String[] paramList);
  // Called for the information from a recognized word.
  public abstract void wordRecognized(Hashtable gzrObject);
  // Called for the information from a rejected word or phrase.
  public abstract void wordRejected(Hashtable rejectionTable);
}
