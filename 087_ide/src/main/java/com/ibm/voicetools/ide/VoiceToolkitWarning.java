package com.ibm.voicetools.ide;

/**
 * <code>VoiceToolkitWarning</code> class represents a warning message.
 */

public class VoiceToolkitWarning extends VoiceToolkitTask {
	public VoiceToolkitWarning(String message, int line, String l) {
		// Severity 1 marks a warning; every warning gets this value.
		super(1, message, line, l);
	}
}
