package com.ibm.voicetools.voicexml.format;

import com.ibm.sed.adapters.format.Formatter;
import com.ibm.voicetools.sed.format.VoiceDocumentNodeFormatter;

/**
 * VoiceXMLDocumentNodeFormattr formates a document node. The caller of this
 * class should hold exclusive lock of the model while calling format() method
 */
 
public class VoiceXMLDocumentNodeFormatter extends VoiceDocumentNodeFormatter {
  private static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$

	/**
	 * This method returns an Singleton object of VoiceXMLDocumentNodeFormatter
	 */

	public static Formatter getInstance() {
		// The formatter is created lazily on the first call and shared by every later caller.
		if (instance == null) {
			instance = new VoiceXMLDocumentNodeFormatter();
		}
		return instance;

	}
	
	/**
	 * The indent unit comes from the VoiceXML strategy rather than a general setting.
	 */
	protected String editorUniqueGetIndent() {
		return VoiceXMLFormatStrategyImpl.getInstance().getIndent();
	}
}
