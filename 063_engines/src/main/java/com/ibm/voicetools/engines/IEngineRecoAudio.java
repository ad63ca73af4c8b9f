package com.ibm.voicetools.engines;

/**
 * Record with recoStartRecording to a non-empty filename, stop with recoStopRecording, then replay
 * with recoPlayRecording; these return 0 on success and -1 otherwise. Check
 * supportsPronunciationFromAudioFile before asking for a pronunciation from a recording, which
 * returns null on failure.
 */
public interface IEngineRecoAudio extends IEngineRecoPronunciations {
	/**
	 * Gets the pronunciation for the word(s) in the specified .wav file.
	 * @returns null if the file was not found or there was an error generating the phonetic transcription;
	 *	String of BSF when generating pronunciation for one word; or 
	 *	BSF representation of the transcription
	 */
	String recoGetPronunciationFromRecording(String fileName, boolean generateMultipleWords);

	/**
	 * This method is used to play the recording that was most recently made.
	 *
	 * @return int If the method is successful, returns a value of 0;
	 *    otherwise, -1.
	 */
	public abstract int recoPlayRecording();

	/**
	 * This method is used to start a recording and return the status
	 * message to speak engine.
	 * Record the utterance to the filename provided in wav format. A filename of
	 * null or "" will return an error.
	 * The engine must have its own play routine to play the recorded wav file on 
	 * a call from wavWritePlay.

	 * @param fileName Record the sound to this fileName
	 *
	 * @return int Returns 0 if the call was successful, otherwise, a -1 value.
	 */
	public abstract int recoStartRecording(String fileName); /* need return codes!!! */

	/**
	 * This method is used to stop playing of a sound.
	 *
	 * @return int If the method is successful, returns a value of 0;
	 *    otherwise, -1.
	 */
	public abstract int recoStopPlaying();

	/**
	 * This method is used to stop sound recording.
	 *
	 * @return int If the method is successful, returns a value of 0;
	 *    otherwise, -1.
	 */
	public abstract int recoStopRecording();
	/**
	 * Determines if recoGetPronunciationFromRecording is supported for this engine.
	 * @return boolean true if recoGetPronunciationFromRecording is supported, false otherwise
	 */
	boolean supportsPronunciationFromAudioFile();
	void setEngineListener(EngineListener listener);
}
