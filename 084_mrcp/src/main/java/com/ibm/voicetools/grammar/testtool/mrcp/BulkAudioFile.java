package com.ibm.voicetools.grammar.testtool.mrcp;

import java.io.File;

/**
 * Container class for the information needed for a selected audio file
 */
public class BulkAudioFile {
	private String fileName = null;		// something like c:/wsdd/audio/numbers/one.wav
	
	/**
	 * Set when the object is built, so the plugin instance must already exist. The default is the
	 * prompt text shown until a result is entered.
	 */
	private String expectedResult = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.clickExpectedResult");
  
	public BulkAudioFile (String fileName) {
		this.fileName = fileName;
	}
  
	public String getExpectedResult () {
		return expectedResult;
	}
  
	public void setExpectedResult (String expectedResult) {
		this.expectedResult = expectedResult;
	}

	public String getFileName () {
		return fileName;
	}
  
	/**
	* Get the file name without its directory
	* @return String
	*/
	public String getShortFileName () {
		String sFileName = null;
		if (fileName != null) {
			// Splits only on File.separatorChar. With '/' as the separator,
			// "c:/wsdd/audio/numbers/one.wav" gives "one.wav". A name without a separator comes
			// back whole, since -1 + 1 is 0. A null name gives null.
			sFileName = fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1);
		}
		return sFileName;
	}
	public void setFileName (String fileName) {
		this.fileName = fileName;
	}
}
