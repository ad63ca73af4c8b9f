package com.ibm.voicetools.voicexml.validation;

import com.ibm.voicetools.sed.validation.VoiceJSPCompileHelper;

/**
 * Compile helper for VoiceXML JSP fragments. Its extension is "jsv" with no leading dot, unlike
 * the wizard's ".jsv".
 */
public class VoiceXMLJSPCompileHelper extends VoiceJSPCompileHelper {

  public static final String copyright = "(c) Copyright Example Vendor 2000, 2002."; //$NON-NLS-1$



  public VoiceXMLJSPCompileHelper() {
    super();
  }
  /**
   * @return java.lang.String
   */
  public String editorUniqueGetFileExtension() {
    // The file extension used for VoiceXML fragments
    return "jsv"; //$NON-NLS-1$
  }

}
