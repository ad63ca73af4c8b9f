/*
 * Looks up text-to-speech voices and recognizer languages from a voice server through a
 * WVSJMXClient chosen for the given host. The first voice lookup reads the comma-separated list of
 * installed voices. For each voice it reads language, gender and age, and caches the voices in a
 * map keyed by language. Languages are read once and cached as a single string.
 */
package com.ibm.voicetools.engines.mrcp.jmx;

import com.ibm.voicetools.engines.Logger;
import com.ibm.voicetools.engines.mrcp.TTSVoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class TTSVoiceFinder {

	private static final String DETAIL_AGE = ".voice-age";
	private static final String DETAIL_GENDER = ".voice-gender";
	private static final String DETAIL_LANGUAGE = ".speech-language";
	private static final String DETAIL_PREFIX = "com.ibm.voice.server.synth.mrcp.";
	private static final String DETAIL_DEFAULT = "com.ibm.voice.server.synth.default-voice";
	private static final String ATT_INSTALLED_VOICES = "TTSVoicesInUse";

	private Map voiceMap = null;
	private TTSVoice defaultVoice = null;
	private String languages;;

	private WVSJMXClient client = null;
	
	public TTSVoiceFinder(String host) {
		// getClient may return null; queryVoices then fails with an exception that is logged,
		// leaving an empty map.
		this.client = WVSJMXClient.getClient(host, null);
	}

	/**
	 * The result always starts with TTSVoice.DEFAULT, so a language with no installed voices gives
	 * a one-element array.
	 */
	public TTSVoice[] getVoices(String lang) {
		ArrayList resultList = new ArrayList();
		resultList.add(TTSVoice.DEFAULT);
		initVoices();
		ArrayList data = (ArrayList)voiceMap.get(lang);
		if (data != null)
			resultList.addAll(data);
		return  (TTSVoice[])resultList.toArray(new TTSVoice[0]);
	}

	public Map getAllVoices() {
		initVoices();
		return voiceMap;
	}
	
	/**
	 * The map is created before querying, so a failed query leaves it empty and is never retried.
	 */
	private void initVoices() {
		if (voiceMap == null) {
			voiceMap = new HashMap();
			queryVoices();
		}
	}
	
	/**
	 * A null attribute leaves languages null, so the next call queries again.
	 */
	public String getInstalledASRLanguages() throws Exception {
		if (languages == null) {
			queryASRLanguages();
		}
		return languages;
	} 

    private void queryASRLanguages() throws Exception {
		languages = (String)client.getAttribute("ASRLanguages");
	}

	/**
	 * Expects a five-character code: "en-US" gives Locale("en", "US"); any other length gives
	 * null.
	 */
	public static Locale getLocale(String asr_string) {
		Locale locale = null;
		if (asr_string != null && asr_string.length() == 5) {
			locale = new Locale(asr_string.substring(0,2), asr_string.substring(3));
		}
		return locale;
	}

	private void queryVoices() {
		try {
			String voiceString = (String)client.getAttribute(ATT_INSTALLED_VOICES);
			StringTokenizer st = new StringTokenizer(voiceString, ",");
			while (st.hasMoreTokens()) {
				String v = st.nextToken();
				// Detail keys are prefix + voice name + suffix, for example the prefix followed by
				// v and ".voice-age".
				String detailName = DETAIL_PREFIX + v;
				String lang = (String)client.getObject(detailName + DETAIL_LANGUAGE);
				String gender = (String)client.getObject(detailName + DETAIL_GENDER);
				String age = (String)client.getObject(detailName + DETAIL_AGE);
				ArrayList languages = (ArrayList)voiceMap.get(lang);
				if (languages == null) {
					languages = new ArrayList();
					voiceMap.put(lang, languages);
				}
				languages.add(new TTSVoice(lang, v, age, gender));
			}
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}
	
}
