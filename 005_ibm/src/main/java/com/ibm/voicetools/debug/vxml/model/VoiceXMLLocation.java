package com.ibm.voicetools.debug.vxml.model;

/**
 * A location of a breakpoint message: document URI, line and column (1-based) and character offset.
 */
public class VoiceXMLLocation implements IVTLocation
{
  private final String uri;
  private final int line;
  private final int column;
  private final int charStart;

  public VoiceXMLLocation(String uri, int line, int column, int charStart)
  {
    this.uri = uri;
    this.line = line;
    this.column = column;
    this.charStart = charStart;
  }

  public String getURI()
  {
    return uri;
  }

  public int getLine()
  {
    return line;
  }

  public int getColumn()
  {
    return column;
  }

  public int getCharStart()
  {
    return charStart;
  }
}
