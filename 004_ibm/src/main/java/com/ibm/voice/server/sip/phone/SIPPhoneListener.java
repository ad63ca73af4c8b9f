package com.ibm.voice.server.sip.phone;

/**
 * Hears the SIP phone's progress lines. SIPPhone.answerCall also waits on the listener's monitor for the
 * user's answer.
 */
public interface SIPPhoneListener
{
  void statusReceived(String status);
}
