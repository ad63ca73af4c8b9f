/*
 * Stand-in for the vendor SIP stack's application properties (not served). Holds the settings the SIP phone
 * hands in from phone.properties; jain.protocol.ip.sip.SipStack reads its listening point from them.
 */
package com.ibm.workplace.sip.stack.transaction.util;

import java.util.Properties;

public class ApplicationProperties extends Properties
{
  private static final ApplicationProperties instance = new ApplicationProperties();

  public static ApplicationProperties getInstance()
  {
    return instance;
  }

  public void add(Properties properties)
  {
    putAll(properties);
  }
}
