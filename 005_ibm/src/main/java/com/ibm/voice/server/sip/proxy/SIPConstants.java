package com.ibm.voice.server.sip.proxy;

/**
 * SIP method names, indexed as the proxy uses them (0 INVITE, 1 ACK, 3 BYE, 4 CANCEL, 10 INFO), and the
 * reason phrases of 100, 180 and every other status.
 */
public interface SIPConstants
{
  String[] METHODS = {"INVITE", "ACK", "OPTIONS", "BYE", "CANCEL", "REGISTER", "PRACK", "SUBSCRIBE", "NOTIFY", "UPDATE", "INFO", "MESSAGE", "REFER"};

  String[] RESPONSES = {"Trying", "Ringing", "OK"};
}
