package com.ibm.voicetools.engines;

/**
 * Thrown when a speech engine, or the recognizer or synthesizer it needs, is not available.
 */
public class EngineNotFoundException extends Exception {

	public EngineNotFoundException() {
		super();
	}

	public EngineNotFoundException(String message) {
		super(message);
	}
}
