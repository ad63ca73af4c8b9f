package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.engines.EngineAudio;

import javax.sound.sampled.AudioFormat;

/**
 * Thin wrapper around byte array and audio format, to keep
 * these LexiconRecorder classes insulated from the engine
 * classes.
 */
public class LexiconAudio extends EngineAudio
{

/**
 * Constructor with the bytes and format of a particular EngineAudio object.
 * @see #getBytes
 * @see #getFormat
 * @param audioBytes byte[], may not be modified
 * @param audioFormat AudioFormat
 */
public LexiconAudio (byte[] audioBytes, AudioFormat audioFormat)
{
    super (audioBytes, audioFormat);
}

/**
 * Constructor with another EngineAudio object.
 * @param engineAudio EngineAudio whose bytes and format are used
 */
public LexiconAudio (EngineAudio engineAudio)
{
    // The new object takes whatever engineAudio returns from getBytes and getFormat, so
    // engineAudio must not be null.
    super(engineAudio.getBytes(), engineAudio.getFormat());
}

}
