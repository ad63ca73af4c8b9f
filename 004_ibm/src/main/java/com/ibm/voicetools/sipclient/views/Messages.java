/*
 * Looks up the phone view's texts by key in a resource bundle that is loaded once, when the class
 * loads.
 */
package com.ibm.voicetools.sipclient.views;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The phone view's texts (messages.properties beside this class).
 */
public class Messages
{
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.voicetools.sipclient.views.messages");

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key gives the key between exclamation marks instead of an exception.
      return '!' + key + '!';
    }
  }
}
