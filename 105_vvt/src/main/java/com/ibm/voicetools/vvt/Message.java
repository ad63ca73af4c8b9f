package com.ibm.voicetools.vvt;

/**
 * What a recorded file belongs to: the test tool that made it and the kind of file.
 */
public enum Message {
	/** the synthesis test */
	CTTS,
	/** the audio a test recorded */
	RECORDED_AUDIO
}
