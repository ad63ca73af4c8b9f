/*
 * Handles VoiceXML nodes in general, supplying the VoiceXML text formatter and format strategy
 * singletons to the inherited formatting logic.
 */
package com.ibm.voicetools.voicexml.format;

import com.ibm.sed.adapters.format.FormatStrategy;
import com.ibm.sed.adapters.format.Formatter;
import com.ibm.voicetools.sed.format.VoiceNodeFormatter;

/**
 * VoiceXMLNodeFormattr formates node in a voicexml model. 
 */
 
public class VoiceXMLNodeFormatter extends VoiceNodeFormatter {

  private static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$
		/**
		 * Returns the same shared text formatter on every call.
		 */
		protected Formatter editorUniqueGetVoiceTextNodeFormatter() {
			return VoiceXMLTextNodeFormatter.getInstance();
		}
		protected FormatStrategy editorUniqueGetVoiceFormatStrategyImpl() {
			return VoiceXMLFormatStrategyImpl.getInstance();
		}
}
