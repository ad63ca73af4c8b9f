package com.ibm.voicetools.editor.voicexml.contentassist;

import com.ibm.sed.structured.contentassist.jsp.java.JSPJavaContentAssistProcessor;

/**
 * Content assist of the JSP partitions of a VoiceXML JSP page (scriptlets, expressions,
 * directives).
 */
public class VoiceXMLJSPContentAssistProcessor extends JSPJavaContentAssistProcessor {
}
