package com.ibm.voicetools.vvt;

/**
 * Where audio to play comes from.
 */
public enum SourceType {
	/** a file on this machine */
	AUDIO_FILE
}
