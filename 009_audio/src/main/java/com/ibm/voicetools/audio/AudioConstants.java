/*
 * Defines the integer status codes used to report audio outcomes, and turns a code into a message
 * through a resource bundle loaded once when the class initializes. A missing bundle or key never
 * throws; the caller gets a generic fallback text instead.
 */
package com.ibm.voicetools.audio;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  Pre-defined values for various operations of the audio player
 */


public abstract class AudioConstants {

    private static final String AUDIO_PLUGIN_RESOURCES=
        "com.ibm.voicetools.audio.AudioPluginResources";
    /**
     * Left null when the bundle cannot be found; getErrorMessage then skips the lookup.
     */
    public static ResourceBundle fgResourceBundle;

    static {
          // Locate the audio resource bundle
          try {
              fgResourceBundle= ResourceBundle.getBundle(AUDIO_PLUGIN_RESOURCES); //$NON-NLS-1$
          } catch (MissingResourceException x) {
              fgResourceBundle = null;
          }
    }

    /**
     * Each code is part of its message key, so renumbering a code changes which message it gets.
     */
    public static final int AUDIO_NO_ERROR = 1;
    public static final int AUDIO_NO_AUDIO = 2;
    public static final int AUDIO_LINE_UNSUPPORTED = 3;
    public static final int AUDIO_CANNOT_OPEN_LINE = 4;
    public static final int AUDIO_CANNOT_PLAY = 5;
    public static final int AUDIO_CANNOT_CONVERT_STREAM = 6;
    public static final int AUDIO_RECORDER_BUSY = 7;
    public static final int AUDIO_FILE_SAVED = 8;
    public static final int AUDIO_FILE_CREATE_FAILED = 9;
    public static final int AUDIO_FILE_WRITE_FAILED = 10;
    public static final int AUDIO_FILE_NOAUDIO = 11;
    public static final int AUDIO_FILE_UNKNOWN_ERROR = 12;
    public static final int AUDIO_UNSUPPORTED_FORMAT = 13;
    public static final int AUDIO_TRY_NATIVE_CALL = 14;
    public static final int AUDIO_FILE_READ_ERROR = 15;

    public static String getErrorMessage(int statusCode) {
        String statusMessage = "Unknown error " + Integer.toString(statusCode);

        // For example, code 10 looks up "AudioStatusCode10"; if that key is missing, the result
        // stays "Unknown error 10".
        String errorKey = "AudioStatusCode"+Integer.toString(statusCode);
        try {
            if (fgResourceBundle != null){
                statusMessage = fgResourceBundle.getString(errorKey);
            }
        } catch (MissingResourceException e){
        } catch (NullPointerException n){
        }

        return statusMessage;
    }
}
