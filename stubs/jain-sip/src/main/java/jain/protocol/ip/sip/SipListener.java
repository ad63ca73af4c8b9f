/*
 * Stand-in for JAIN SIP 1.0's SipListener (the API is not served).
 */
package jain.protocol.ip.sip;

public interface SipListener
{
  void processRequest(SipEvent event);

  void processResponse(SipEvent event);

  void processTimeOut(SipEvent event);
}
