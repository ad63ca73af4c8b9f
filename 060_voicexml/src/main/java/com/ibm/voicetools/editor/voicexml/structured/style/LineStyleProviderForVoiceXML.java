package com.ibm.voicetools.editor.voicexml.structured.style;

import com.ibm.sed.structured.style.LineStyleProviderForNoOp;

/**
 * Line style provider of the VoiceXML partitions (XML content, CDATA, comments, declarations) of the
 * VoiceXML text viewer's highlighter.
 */
public class LineStyleProviderForVoiceXML extends LineStyleProviderForNoOp {
}
