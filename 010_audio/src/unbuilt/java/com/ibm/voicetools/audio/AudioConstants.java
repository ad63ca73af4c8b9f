/*
 * Defines the integer status codes that the audio classes return, and turns a code into a message
 * from a resource bundle, with a generic text when none is found.
 */
package com.ibm.voicetools.audio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AudioConstants {
	
	/**
	 * Codes run from 1 to 15 with no gaps; a successful save reports AUDIO_FILE_SAVED from
	 * AudioCapture but AUDIO_NO_ERROR from AudioFormatConverter.
	 */
	public static final int AUDIO_NO_ERROR = 1;
	public static final int AUDIO_NO_AUDIO = 2;
	public static final int AUDIO_LINE_UNSUPPORTED = 3;
	public static final int AUDIO_CANNOT_OPEN_LINE  = 4;
	public static final int AUDIO_CANNOT_PLAY = 5;
	public static final int AUDIO_CANNOT_CONVERT_STREAM = 6;
	public static final int AUDIO_RECORDER_BUSY = 7;
	public static final int AUDIO_FILE_SAVED = 8;
	public static final int AUDIO_FILE_CREATE_FAILED = 9;
	public static final int AUDIO_FILE_WRITE_FAILED = 10;
	public static final int AUDIO_FILE_NOAUDIO = 11;
	public static final int AUDIO_FILE_UNKNOWN_ERROR  = 12;
	public static final int AUDIO_UNSUPPORTED_FORMAT = 13;
	public static final int AUDIO_TRY_NATIVE_CALL = 14;
	public static final int AUDIO_FILE_READ_ERROR = 15;
	
	public static ResourceBundle fgResourceBundle;  
      static {  
            try {  
                  fgResourceBundle = ResourceBundle
                		  .getBundle("com.ibm.voicetools.audio.AudioPluginResources");  
            } catch (MissingResourceException e) {  
                  // A missing bundle is stored as null rather than failing class loading, so
                  // getErrorMessage can still return its fallback text.
                  fgResourceBundle = null;  
            }  
      }  
      
      /*  
       * Gets a string from the resource bundle.  
       */  
      public static String getErrorMessage(int nStatus) {  
    	  String errMsg = "Unknown error "+Integer.toString(nStatus);
    	  String key = "";      
    	  // For example, status 10 looks up the key AudioStatusCode10; if the bundle or that key
    	  // is missing, the result is "Unknown error 10".
    	  key = "AudioStatusCode"+Integer.toString(nStatus);      
          try {         	  
            if (fgResourceBundle == null) {
                  return errMsg;  
            }  
            return fgResourceBundle.getString(key);  
          } catch (MissingResourceException e) {
                  return errMsg;  
          } catch (NullPointerException nullEx){
        	  return errMsg;
          }      
      }  
	
}
