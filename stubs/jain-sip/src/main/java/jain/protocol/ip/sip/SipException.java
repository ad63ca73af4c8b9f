/*
 * Stand-in for JAIN SIP 1.0's checked exception (the API is not served); wraps the reference stack's errors.
 */
package jain.protocol.ip.sip;

public class SipException extends Exception
{
  public SipException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
