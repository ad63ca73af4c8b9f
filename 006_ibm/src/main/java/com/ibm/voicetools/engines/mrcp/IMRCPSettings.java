/*
 * Read-only settings for MRCP engines: encoding, log file and URL per recognizer and synthesizer,
 * recognizer language, and an error-display call.
 */
package com.ibm.voicetools.engines.mrcp;

public interface IMRCPSettings {
	public abstract String getRecognizerEncoding();
	public abstract String getRecognizerLogFile();
	public abstract String getRecognizerURL();
	public abstract String getSynthesizerEncoding();
	public abstract String getSynthesizerLogFile();
	public abstract String getSynthesizerURL();
	public abstract String getRecognizerLanguage();
	public abstract void displayError();
}
