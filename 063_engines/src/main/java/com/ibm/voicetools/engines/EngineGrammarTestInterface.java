/*
 * Controls a grammar test from recoTestGrammars: it sets grammar files and a listener, then
 * starts, stops, or tests an audio file.
 */
package com.ibm.voicetools.engines;

public interface EngineGrammarTestInterface
{
  public abstract void setGrammars(String[] fileNames);
  public abstract void setGrammars(String[] fileNames, boolean enable);
  public abstract void setListener(EngineGrammarTestListener listener);
  public abstract void startTest();
  public abstract void stopTest();
  public abstract void testAudioFile(String fileName);
}
