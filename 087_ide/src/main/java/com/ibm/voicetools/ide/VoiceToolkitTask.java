package com.ibm.voicetools.ide;

/**
 * <code>VoiceToolkitTask</code> class represents a voice toolkit task message.
 */

public class VoiceToolkitTask {
	/**
	 * severity is a plain integer chosen by the subclass; warnings use 1.
	 */
	int severity;
	String message;
	int lineNumber;
	String location;

	public VoiceToolkitTask(int s, String message, int line, String l) {
		severity = s;
		this.message = message;
		lineNumber = line;
		location = l;
	}
}
