package com.ibm.voice.server.common.message;

/**
 * A part of a message, such as its protocol version, has a value that is not allowed.
 */
public class InvalidValueException extends ParseException
{
  public InvalidValueException(String message)
  {
    super(message);
  }
}
