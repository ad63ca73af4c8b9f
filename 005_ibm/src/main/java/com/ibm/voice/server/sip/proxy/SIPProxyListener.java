package com.ibm.voice.server.sip.proxy;

/**
 * Hears the state of the calls that pass the proxy, answers with the toolkit mode and document URI that the
 * proxy adds to a caller's INVITE, and receives the bodies of the toolkit session's INFO requests.
 */
public interface SIPProxyListener
{
  void connecting(String callId);

  void connected(String callId);

  void mediaChanged(String callId);

  void disconnecting(String callId);

  void disconnected(String callId);

  String getToolkitMode(String callId);

  String getDocumentURI(String callId);

  void infoReceived(byte[] content, String callId);
}
