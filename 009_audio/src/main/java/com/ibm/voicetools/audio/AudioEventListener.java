package com.ibm.voicetools.audio;

/**
 * Told by AudioPlayback and AudioCapture how playing or recording goes.
 */
public interface AudioEventListener {

	/**
	 * Playing or recording has ended with the given status, one of the AudioConstants codes
	 * (AUDIO_NO_ERROR, AUDIO_FILE_SAVED, or the failure).
	 */
	void onComplete(int status);

	/**
	 * The length in seconds of the audio being played or recorded.
	 */
	void updateDuration(double seconds);
}
