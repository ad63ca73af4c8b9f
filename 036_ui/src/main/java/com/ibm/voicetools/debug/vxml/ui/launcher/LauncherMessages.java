/*
 * Maps launch tab and shortcut message keys to strings from one resource bundle, which is loaded
 * once when the class is initialized.
 */
package com.ibm.voicetools.debug.vxml.ui.launcher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the launch tabs and the launch shortcut (LauncherMessages.properties).
 */
public class LauncherMessages
{
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.ui.launcher.LauncherMessages");

  private LauncherMessages()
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
      // A missing key such as "name" returns "!name!", so the absent text shows up in the UI
      // instead of throwing.
      return '!' + key + '!';
    }
  }
}
