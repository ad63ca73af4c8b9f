/*
 * Stand-in for JAIN SIP 1.0's SipEvent (the API is not served): a message or a time-out and the id of its
 * transaction (-1 when it has none).
 */
package jain.protocol.ip.sip;

import jain.protocol.ip.sip.message.Message;

import java.util.EventObject;

public class SipEvent extends EventObject
{
  private final Message message;
  private final long transactionId;
  private final boolean serverTransaction;

  SipEvent(SipProvider source, Message message, long transactionId, boolean serverTransaction)
  {
    super(source);
    this.message = message;
    this.transactionId = transactionId;
    this.serverTransaction = serverTransaction;
  }

  public Message getMessage()
  {
    return message;
  }

  public long getTransactionId()
  {
    return transactionId;
  }

  public boolean isServerTransaction()
  {
    return serverTransaction;
  }
}
