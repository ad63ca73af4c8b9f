/*
 * One engine is created lazily by the synchronized getInstance, and only after the native
 * doInitialize succeeds. Each public method passes its arguments straight to a native call, and
 * speakToDevice turns a nonzero status into an exception.
 */
package com.ibm.voicetools.engines.wvs;

import com.ibm.voicetools.ide.Log;

/**
 * The local text-to-speech engine, reached through its native library (smapi, loaded by
 * WVSEngineWorker).
 */
public class WVSTTSEnginesImpl implements WVSTTSEngineInterface {

	private static WVSTTSEnginesImpl instance = null;

	private WVSTTSEnginesImpl() {
	}

	/**
	 * @return the engine, or null if it is not installed
	 */
	public static synchronized WVSTTSEngineInterface getInstance() {
		// If initialization returns false or the library is missing, instance stays null and every
		// later call tries doInitialize again.
		if (instance == null) {
			try {
				if (doInitialize())
					instance = new WVSTTSEnginesImpl();
			} catch (UnsatisfiedLinkError e) {
				// Only a missing native library is caught here; any other error from doInitialize
				// propagates to the caller.
				Log.log(WVSTTSEnginesImpl.class, "text-to-speech engine not available: " + e.getMessage());
			}
		}
		return instance;
	}

	public byte[] speakToBuffer(String ssml, int voice, String locale, int sampleRate) {
		return doSpeakToBuffer(ssml, voice, locale, sampleRate);
	}

	public void speakToDevice(String ssml, int voice, String locale, int sampleRate) {
		if (doSpeakToDevice(ssml, voice, locale, sampleRate) != 0)
			throw new IllegalStateException("the engine could not speak to the audio device");
	}

	public String getPhonemes(String ssml, String locale) {
		return doGetPhonemes(ssml, locale);
	}

	private static native boolean doInitialize();

	private static native byte[] doSpeakToBuffer(String ssml, int voice, String locale, int sampleRate);

	private static native int doSpeakToDevice(String ssml, int voice, String locale, int sampleRate);

	private static native String doGetPhonemes(String ssml, String locale);
}
