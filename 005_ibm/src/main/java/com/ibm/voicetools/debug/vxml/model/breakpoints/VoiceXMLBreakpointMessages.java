/*
 * Looks up the breakpoint marker texts by key in a resource bundle that is loaded once, with the
 * class.
 */
package com.ibm.voicetools.debug.vxml.model.breakpoints;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the VoiceXML breakpoints' marker messages (VoiceXMLBreakpointMessages.properties).
 */
public class VoiceXMLBreakpointMessages
{
  private static final ResourceBundle fgResourceBundle = ResourceBundle.getBundle("com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLBreakpointMessages");

  private VoiceXMLBreakpointMessages()
  {
  }

  public static String getString(String key)
  {
    try
    {
      return fgResourceBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key yields the key between exclamation marks, so the marker shows which text is
      // absent instead of failing.
      return "!" + key + "!";
    }
  }
}
