/*
 * Sets the defaults of the MRCP preference store: UTF-8 encodings, localhost RTSP recognizer and
 * synthesizer URLs, the toolkit's default locale, and a Default voice and voice list for each
 * locale from MRCPEngineWorker. It also sets the audio format flags and empty URL histories. Being
 * defaults, these apply only where no value has been stored.
 */
package com.ibm.voicetools.engines.mrcp;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.util.Locale;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initializes MRCP preferences.
 */
public class MRCPPreferenceInitializer extends AbstractPreferenceInitializer implements MRCPPreferenceConstants{

	/*
	 * @see AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// Needs the plugin's shared instance to exist already.
		IPreferenceStore preferenceStore = MRCPEnginesPlugin.getDefault().getPreferenceStore();
		
		preferenceStore.setDefault(P_RECOGNIZER_ENCODING, "UTF-8");
		preferenceStore.setDefault(P_SYNTHESIZER_ENCODING, "UTF-8");
		preferenceStore.setDefault(P_RECOGNIZER_URL, "rtsp://localhost/media/recognizer");
		preferenceStore.setDefault(P_SYNTHESIZER_URL, "rtsp://localhost/media/synthesizer");
		preferenceStore.setDefault(P_LOCALE, 
									VoiceToolkitPlugin.getVoiceToolkitLocale().getDefaultLocale());

		Locale[] locales = (new MRCPEngineWorker()).getLocales();
		for (int i = 0; i < locales.length; i++) {
	        // Both per-locale keys default to the Default voice's value "_/Default/_/_", which
	        // parses back to TTSVoice.DEFAULT.
	        preferenceStore.setDefault(P_TTS_VOICE + "." + locales[i], 
											 TTSVoice.DEFAULT.getPreferenceValue());
	        preferenceStore.setDefault(P_TTS_VOICELIST + "." + locales[i], 
											 TTSVoice.DEFAULT.getPreferenceValue());
		}

		preferenceStore.setDefault(P_MULAW, true);
		preferenceStore.setDefault(P_ALAW, false);

		// Each history pointer starts at 0, and each numbered slot, from "recognizerURL0" to
		// "recognizerURL5", holds "default" until it is filled.
		preferenceStore.setDefault(P_REC_CURRENT_HISTORY, 0);
		preferenceStore.setDefault(P_SYN_CURRENT_HISTORY, 0);
		for(int i = 0; i < P_REC_MAX_HISTORY; i++){
			preferenceStore.setDefault(P_RECOGNIZER_URL +String.valueOf(i), P_DEFAULT);
		}
		for(int i = 0; i < P_SYN_MAX_HISTORY; i++){
			preferenceStore.setDefault(P_SYNTHESIZER_URL + String.valueOf(i), P_DEFAULT);
		}

	}

}
