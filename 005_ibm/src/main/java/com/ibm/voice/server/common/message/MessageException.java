package com.ibm.voice.server.common.message;

import java.text.MessageFormat;

/**
 * A message (SIP or VXMLEV) cannot be built or read. The text may be a pattern whose {0} takes an argument.
 */
public class MessageException extends Exception
{
  public MessageException(String message)
  {
    super(message);
  }

  public MessageException(String pattern, Object argument)
  {
    super(MessageFormat.format(pattern, new Object[] {argument}));
  }
}
