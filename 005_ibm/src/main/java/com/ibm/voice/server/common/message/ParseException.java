package com.ibm.voice.server.common.message;

/**
 * The text of a message does not follow its grammar.
 */
public class ParseException extends MessageException
{
  public ParseException(String message)
  {
    super(message);
  }

  public ParseException(String pattern, Object argument)
  {
    super(pattern, argument);
  }
}
