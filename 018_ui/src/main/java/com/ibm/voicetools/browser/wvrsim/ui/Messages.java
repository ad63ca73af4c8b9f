package com.ibm.voicetools.browser.wvrsim.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The simulator view's texts and the log texts of the simulator's message verbs (messages.properties).
 */
public class Messages
{
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.voicetools.browser.wvrsim.ui.messages");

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
      return '!' + key + '!';
    }
  }
}
