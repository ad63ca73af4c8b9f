/*
 * Looks up localized strings for this package from the RDCResources bundle, which is loaded once
 * when the class initializes.
 */
package com.ibm.voicetools.callflow.generation.vxml.rdc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RDCMessages {
  private static final String BUNDLE_NAME = "com.ibm.voicetools.callflow.generation.vxml.rdc.RDCResources";//$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private RDCMessages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key yields the key wrapped in exclamation marks, for example "!title!", instead
      // of an exception.
      return '!' + key + '!';
    }
  }
}
