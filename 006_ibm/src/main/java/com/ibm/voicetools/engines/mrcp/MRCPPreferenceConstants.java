/*
 * Names the preference keys and history sizes shared by the MRCP plugin, its initializer and the
 * voice cache; the two voice keys act as prefixes, to which a dot and a locale are appended.
 */
package com.ibm.voicetools.engines.mrcp;

public interface MRCPPreferenceConstants {
	
    /**
     * Both history sizes equal this value, so the initializer creates six numbered URL slots for
     * each, from 0 to 5.
     */
    public static final int P_MAX_HISTORY = 6;
    public static final int P_REC_MAX_HISTORY = P_MAX_HISTORY;
    public static final int P_SYN_MAX_HISTORY = P_MAX_HISTORY;
    
    public static final String P_REC_CURRENT_HISTORY = "recHistory";
    public static final String P_SYN_CURRENT_HISTORY = "synHistory";


    public static final String P_DEFAULT = "default";
    public static final String P_DIVIDER = "~";
    

    public static final String P_RECOGNIZER_ENCODING = "recognizerEncoding";
    public static final String P_SYNTHESIZER_ENCODING = "synthesizerEncoding";
    public static final String P_RECOGNIZER_URL = "recognizerURL";
    public static final String P_SYNTHESIZER_URL = "synthesizerURL";
    public static final String P_LOCALE = "locale";
    public static final String P_TTS_VOICE = "ttsVoice";
    public static final String P_TTS_VOICELIST = "ttsVoiceList";
    public static final String P_INSTALLED_LANGS = "INSTALLED_LANGS";

    /**
     * Both are key names, not values: the initializer stores true under the key "true" and false
     * under the key "false".
     */
    public static final String P_MULAW = "true";
    public static final String P_ALAW = "false";
    
}
