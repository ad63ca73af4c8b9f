/*
 * Supplies MRCP engine settings for a test run. The encoding and log path come from the
 * constructor or the setters, and the locale comes from the Voice Tools plugin. Both server URLs
 * are read from MRCPTestDialog's static text widgets each time they are asked for.
 */
package com.ibm.voicetools.engines.mrcp;

import com.ibm.voicetools.engines.mrcp.actions.MRCPTestDialog;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.Serializable;

public class MRCPTestSettings implements IMRCPSettings, Serializable{

	private String recoURL;
	private String synthURL;
	private String encode;
	private String log;
		
	public MRCPTestSettings(String recoURL, String synthURL, String log, String encode ){
		this.recoURL = recoURL;
		this.synthURL = synthURL;		
		this.encode = encode;
		this.log = log;
	}

	/* (non-Javadoc)
	 * @see com.ibm.voicetools.engines.mrcp.IMRCPSettings#getRecognizerEncoding()
	 */
	public String getRecognizerEncoding() {
		// A single encoding value serves both the recognizer and the synthesizer.
		return encode;
	};
	
	public String getRecognizerLogFile() {
		return log;
	};
	
	public String getRecognizerURL() {
		// Reads the dialog's text at call time, so the result follows what is typed there, not the
		// recoURL given to the constructor.
		return MRCPTestDialog.recoServer.getText();
	};
	
	public String getSynthesizerEncoding() {
		return encode;
	};
	
	public String getSynthesizerLogFile(){
		return log;
	};
	
	public String getSynthesizerURL() {
		return MRCPTestDialog.synthServer.getText();
	};
	
	public void setEncode( String encode ){
		this.encode = encode;
	}
	
	public void setLog( String log){
		this.log = log;
	}
	
	public void setRecoURL( String recoURL ) {
		this.recoURL = recoURL;
	}
	
	public void setSynthURL( String synthURL ){
		this.synthURL = synthURL;
	}
	
	public String getRecognizerLanguage() {
		VoiceToolkitPlugin vtPlugin = null;
		String retVal = "";   //$NON-NLS-1$
		// Get the current locale from the Voice Tools plugin
		if( vtPlugin == null )
		{
			vtPlugin = VoiceToolkitPlugin.getDefault();
		}
		
		// If the plugin instance is absent, the empty string is returned as the language.
		if( vtPlugin != null )
			retVal = vtPlugin.getCurrentLocale();
		
		return retVal;
	}
	
	public void displayError() {
		System.out.println("Display Error Message");
	}
}
