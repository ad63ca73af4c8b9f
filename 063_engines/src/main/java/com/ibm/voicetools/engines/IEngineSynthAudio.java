/*
 * Adds audio output to synthesis: supportsTTStoAudioStream and supportsTTStoFile report whether
 * text can become an EngineAudio, which pairs bytes with their AudioFormat, or a file.
 */
package com.ibm.voicetools.engines;

import java.io.File;

import javax.sound.sampled.AudioFormat;

public interface IEngineSynthAudio extends IEngineSynth
{
	public boolean supportsTTStoAudioStream();
	public boolean supportsTTStoFile();
	public AudioFormat synthGetAudioFormat();
	public EngineAudio synthGetAudioFromText(String text,AudioFormat format);
	//	writes the synthesized audio to a file
	public boolean synthWriteFileFromTTS(File ipaFile,String outputFileName,AudioFormat format);

}
