/*
 * Formats element nodes with settings taken from the shared VoiceXMLFormatStrategyImpl singleton:
 * indent, line splitting, attribute splitting, blank-line clearing and line width, so all of them
 * follow that strategy's preference store.
 */
package com.ibm.voicetools.voicexml.format;

import com.ibm.sed.adapters.format.Formatter;
import com.ibm.voicetools.sed.format.VoiceElementNodeFormatter;

/**
 * Formats element nodes using the VoiceXML format preferences.
 *
 */
public class VoiceXMLElementNodeFormatter extends VoiceElementNodeFormatter {
  private static final String copyright = "(c) Copyright Sample Vendor 2001."; //$NON-NLS-1$

	/**
	 * This method returns an Singleton object of VoiceXMLElementNodeFormatter.
	 * 
	 */
	public static Formatter getInstance() {
		// Creates the shared formatter on the first call; later calls return that same object.
		if (instance == null) {
			instance = new VoiceXMLElementNodeFormatter();
		}
		return instance;

	}
	
	/**
	 * Each getter asks the strategy on every call, so no setting is cached in this formatter.
	 */
	protected String editorUniqueGetIndent() {
		return VoiceXMLFormatStrategyImpl.getInstance().getIndent();
	}
	protected boolean editorUniqueGetSplitLines() {
		return VoiceXMLFormatStrategyImpl.getInstance().getSplitLines();
	}
	protected boolean editorUniqueGetSplitMultiAttrs() {
		return VoiceXMLFormatStrategyImpl.getInstance().getSplitMultiAttrs();
	}
	protected boolean editorUniqueGetClearAllBlankLines() {
		return VoiceXMLFormatStrategyImpl.getInstance().getClearAllBlankLines();
	}
	protected int editorUniqueGetLineWidth() {
		return VoiceXMLFormatStrategyImpl.getInstance().getLineWidth();
	}

}
