package com.ibm.voicetools.debug.vxml.model;

/**
 * A place in a running VoiceXML document, as a breakpoint message of the voice server reports it.
 */
public interface IVTLocation
{
  String getURI();

  int getLine();

  int getColumn();

  /** The character offset in the document, or -1 when it is not known. */
  int getCharStart();
}
