package com.ibm.voicetools.debug.vxml.launcher;

/**
 * The VoiceXML launch configuration type and the names of its attributes.
 */
public interface IVXMLLaunchConfigConstants
{
  String ID_VOICEXML_CONFIG = "com.ibm.voicetools.debug.vxml.launcher.voiceXMLConfig";

  /** true: VXML_SOURCE is a file on this machine; false: a URL. */
  String ATTR_MODE_LOCAL = "com.ibm.voicetools.debug.vxml.launcher.MODE_LOCAL";
  String ATTR_VXML_SOURCE = "com.ibm.voicetools.debug.vxml.launcher.VXML_SOURCE";
  String ATTR_MODE_AUDIO = "com.ibm.voicetools.debug.vxml.launcher.MODE_AUDIO";
  String ATTR_BREAK_ON_NEW_FILE = "com.ibm.voicetools.debug.vxml.launcher.BREAK_ON_NEW_FILE";
  String ATTR_HIDE_AGGREGATOR_SOURCE = "com.ibm.voicetools.debug.vxml.launcher.ATTR_HIDE_AGGREGATOR_SOURCE";
  String ATTR_TEMP_WORKSPACE_DIR = "com.ibm.voicetools.debug.vxml.launcher.ATTR_TEMP_WORKSPACE_DIR";
  String ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE = "com.ibm.voicetools.debug.vxml.launcher.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE";
}
