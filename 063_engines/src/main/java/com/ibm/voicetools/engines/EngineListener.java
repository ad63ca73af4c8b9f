package com.ibm.voicetools.engines;

/**
 * Told by an engine when the recording or playing it started has ended (IEngineRecoAudio).
 * Each method returns true if the listener wants the engine to terminate.
 */
public interface EngineListener {

	public boolean donePlaying(boolean normalCompletion);

	public boolean doneRecording(boolean normalCompletion);
}
