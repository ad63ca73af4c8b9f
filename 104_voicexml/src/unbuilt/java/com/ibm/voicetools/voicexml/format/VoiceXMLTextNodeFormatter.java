package com.ibm.voicetools.voicexml.format;

import com.ibm.sed.adapters.format.Formatter;
import com.ibm.voicetools.sed.format.VoiceTextNodeFormatter;

/**
 * VoiceXMLTextNodeFormatter formates a text node. The caller of this
 * class should hold exclusive lock of the model while calling format() method.
 */
 
public class VoiceXMLTextNodeFormatter extends VoiceTextNodeFormatter {
	
	  private static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$
	
	/**
	 * This class keeps its own lazily created singleton. getInstance returns the same object after
	 * the first call.
	 */
	protected static Formatter instance = null;

	public static Formatter getInstance() {
		if (instance == null) {
			instance = new VoiceXMLTextNodeFormatter();
		}
		return instance;
	}
	/**
	 * Line width and blank-line clearing are read from the VoiceXML strategy on every call.
	 */
	protected int editorUniqueGetLineWidth() {
		return VoiceXMLFormatStrategyImpl.getInstance().getLineWidth();
	}
	
	protected boolean editorUniqueGetClearAllBlankLines() {
		return VoiceXMLFormatStrategyImpl.getInstance().getClearAllBlankLines();
	}
}
