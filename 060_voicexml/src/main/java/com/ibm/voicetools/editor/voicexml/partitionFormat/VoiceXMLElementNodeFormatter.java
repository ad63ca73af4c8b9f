package com.ibm.voicetools.editor.voicexml.partitionFormat;

/**
 * Formatter of VoiceXML element nodes: the node formatter's indentation, line splitting and child
 * formatting, with the VoiceXML format preferences.
 */
public class VoiceXMLElementNodeFormatter extends VoiceXMLNodeFormatter {
}
