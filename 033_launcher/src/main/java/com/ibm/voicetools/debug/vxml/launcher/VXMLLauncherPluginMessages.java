/*
 * Looks up launch texts by key in the VXMLLauncherPluginMessages bundle, which is loaded once when
 * the class initialises.
 */
package com.ibm.voicetools.debug.vxml.launcher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the VoiceXML launch (VXMLLauncherPluginMessages.properties).
 */
public class VXMLLauncherPluginMessages
{
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.launcher.VXMLLauncherPluginMessages");

  private VXMLLauncherPluginMessages()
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
      // A missing key comes back wrapped in exclamation marks, such as "!title!", instead of
      // throwing.
      return '!' + key + '!';
    }
  }
}
