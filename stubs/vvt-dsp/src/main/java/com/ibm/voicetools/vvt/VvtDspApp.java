/*
 * Stand-in for the test tools' audio processing application VvtDspApp (an AMR decoder and player
 * that cannot be had). It decodes no AMR: the recorded audio of the stand-in test server is 8 kHz
 * G.711 u-law, which this class reads with Java Sound, splits into talk bursts by the energy of
 * 20 ms frames, and plays on the default sound device.
 */
package com.ibm.voicetools.vvt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class VvtDspApp {

	static final AudioFormat RECORDED = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
	static final AudioFormat LINEAR = new AudioFormat(8000, 16, 1, true, false);

	/** The recorded audio of a local file as 8 kHz 16-bit little-endian samples. */
	static byte[] decode(String audioFile) throws Exception {
		byte[] data = Files.readAllBytes(new File(audioFile).toPath());
		AudioInputStream recorded = new AudioInputStream(new ByteArrayInputStream(data), RECORDED, data.length);
		return AudioSystem.getAudioInputStream(LINEAR, recorded).readAllBytes();
	}

	/** The talk bursts of the audio: {first sample, sample after the last} of each stretch of speech. */
	public static int[][] returnAmrTalkBursts(String audioData, EncodingFormat format) {
		List<int[]> bursts = new ArrayList<int[]>();
		try {
			byte[] pcm = decode(audioData);
			int frame = 160, start = -1, samples = pcm.length / 2;
			for (int f = 0; f * frame < samples; f++) {
				double energy = 0;
				int end = Math.min(samples, (f + 1) * frame);
				for (int i = f * frame; i < end; i++) {
					int s = (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
					energy += (double) s * s;
				}
				boolean speech = energy / (end - f * frame) > 500 * 500;
				if (speech && start < 0)
					start = f * frame;
				if (!speech && start >= 0) {
					bursts.add(new int[] { start, f * frame });
					start = -1;
				}
			}
			if (start >= 0)
				bursts.add(new int[] { start, samples });
		} catch (Exception e) {
			System.err.println("VvtDspApp: " + e);
		}
		return bursts.toArray(new int[0][]);
	}

	/** Plays the recorded audio, in a thread of its own. */
	public static void playSavedAmrAudio(AudioFileToPlay audio) throws Exception {
		final byte[] pcm = decode(audio.getAudioData());
		final SourceDataLine line = AudioSystem.getSourceDataLine(LINEAR);
		line.open(LINEAR);
		new Thread("VvtDspApp player") {
			public void run() {
				line.start();
				line.write(pcm, 0, pcm.length);
				line.drain();
				line.close();
			}
		}.start();
	}
}
