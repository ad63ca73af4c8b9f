/*
 * Maps message keys to strings from one resource bundle, which is loaded once when the class is
 * initialized.
 */
package com.ibm.voicetools.debug.vxml.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the debugger's dialogs (DebugUIMessages.properties).
 */
public class DebugUIMessages
{
  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.ui.DebugUIMessages");

  private DebugUIMessages()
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
      // A missing key such as "title" yields "!title!" instead of an exception, so the gap shows
      // in the dialog.
      return '!' + key + '!';
    }
  }
}
