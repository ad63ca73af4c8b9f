package com.ibm.voice.server.sip.proxy;

/**
 * Receives the SIP messages that SIPServer reads from its socket.
 */
public interface SIPMessageListener
{
  void requestReceived(SIPRequest request);

  void responseReceived(SIPResponse response);
}
