package com.ibm.voicetools.engines.wvs;

/**
 * The local text-to-speech engine. Text is SSML (a speak element); phonetic spellings inside it are
 * written `[phones]. The locale is "ll_CC".
 */
public interface WVSTTSEngineInterface {

	/**
	 * @param sampleRate 0 for the engine's lower rate (8000 Hz), 1 for its higher rate
	 * @return 16-bit signed little-endian mono PCM
	 */
	public byte[] speakToBuffer(String ssml, int voice, String locale, int sampleRate);

	/**
	 * Speaks through the audio device and returns when done.
	 */
	public void speakToDevice(String ssml, int voice, String locale, int sampleRate);

	/**
	 * @return the phonetic spelling the engine speaks for the text, one `[phones] a word
	 */
	public String getPhonemes(String ssml, String locale);
}
