package com.ibm.voicetools.engines;

import javax.sound.sampled.AudioFormat;

/**
 * Used to communicate byte array and audio format TTS to audio ranslation
 */
public class EngineAudio{
	/**
	 * The array is kept as passed, not copied, so the caller and this holder share it.
	 */
	private byte [] audBytes = null;
	private AudioFormat format = null;
/**
 * Represents a audio that has been translated from tts
 * @param audBytes byte[]
 */
public EngineAudio(byte [] audBytes,AudioFormat format) {
	super();
	this.audBytes = audBytes;
	this.format = format;
}
public byte[] getBytes() {
	return audBytes;
}
public AudioFormat getFormat() {
	return format;
}
}
