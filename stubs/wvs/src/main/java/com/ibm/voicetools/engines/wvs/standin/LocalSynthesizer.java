/*
 * Stand-in for the local speech engine's text-to-speech library (smapi, a Windows DLL), reached
 * through the JNI shims of libsmapi.so. The work is handed on to Debian's espeak-ng: speech to a
 * buffer or to the Java Sound device, phonetic spellings, installed languages.
 */
package com.ibm.voicetools.engines.wvs.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class LocalSynthesizer {

	static final String ESPEAK = "espeak-ng";
	static final float HIGH_RATE = 22050f, LOW_RATE = 8000f; // the engine's two sample rates

	static boolean doInitialize() {
		try {
			return run(Arrays.asList(ESPEAK, "--version")).length > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** The espeak-ng voices with a region ("en-us"), as engine locales ("en_US"). */
	static String[] queryLanguageList() throws Exception {
		List languages = new ArrayList();
		String[] lines = new String(run(Arrays.asList(ESPEAK, "--voices")), "UTF-8").split("\n");
		for (int i = 1; i < lines.length; i++) {
			String[] columns = lines[i].trim().split("\\s+");
			if (columns.length > 1 && columns[1].matches("[a-z]{2}-[a-z]{2}")) {
				String locale = columns[1].substring(0, 2) + "_" + columns[1].substring(3).toUpperCase();
				if (!languages.contains(locale))
					languages.add(locale);
			}
		}
		return (String[]) languages.toArray(new String[languages.size()]);
	}

	/** 16-bit signed little-endian mono PCM at 8000 Hz (sampleRate 0) or 22050 Hz (1). */
	static byte[] doSpeakToBuffer(String ssml, int voice, String locale, int sampleRate) throws Exception {
		File wav = File.createTempFile("speak", ".wav");
		try {
			run(Arrays.asList(ESPEAK, "-m", "-v", voice(locale), "-w", wav.getPath(), phonemeInput(ssml)));
			AudioInputStream in = AudioSystem.getAudioInputStream(wav);
			byte[] pcm = readAll(in);
			float rate = in.getFormat().getSampleRate(), target = sampleRate == 0 ? LOW_RATE : HIGH_RATE;
			return rate == target ? pcm : resample(pcm, rate, target);
		} finally {
			wav.delete();
		}
	}

	/** Speaks through the Java Sound output device; 0 when spoken, -1 without a device. */
	static int doSpeakToDevice(String ssml, int voice, String locale, int sampleRate) throws Exception {
		byte[] pcm = doSpeakToBuffer(ssml, voice, locale, 1);
		try {
			SourceDataLine line = AudioSystem.getSourceDataLine(format(HIGH_RATE));
			line.open(format(HIGH_RATE));
			line.start();
			line.write(pcm, 0, pcm.length);
			line.drain();
			line.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** espeak-ng's phoneme mnemonics, one `[phones] a word. */
	static String doGetPhonemes(String ssml, String locale) throws Exception {
		StringTokenizer words = new StringTokenizer(new String(
				run(Arrays.asList(ESPEAK, "-q", "-x", "-m", "-v", voice(locale), phonemeInput(ssml))), "UTF-8"));
		StringBuffer spelling = new StringBuffer();
		while (words.hasMoreTokens())
			spelling.append(spelling.length() > 0 ? " " : "").append("`[").append(words.nextToken()).append("]");
		return spelling.toString();
	}

	static AudioFormat format(float rate) {
		return new AudioFormat(rate, 16, 1, true, false);
	}

	static String voice(String locale) {
		return locale.toLowerCase().replace('_', '-');
	}

	// the engine's phonetic spelling `[phones] is espeak-ng's [[phones]]
	static String phonemeInput(String ssml) {
		return ssml.replaceAll("`\\[([^\\]]*)\\]", "[[$1]]");
	}

	static byte[] resample(byte[] pcm, float from, float to) {
		int n = pcm.length / 2, m = (int) (n * to / from);
		byte[] out = new byte[m * 2];
		for (int i = 0; i < m; i++) {
			double x = i * from / to;
			int j = Math.min((int) x, n - 1), k = Math.min(j + 1, n - 1);
			double s = sample(pcm, j) + (sample(pcm, k) - sample(pcm, j)) * (x - j);
			out[2 * i] = (byte) ((int) s & 0xff);
			out[2 * i + 1] = (byte) ((int) s >> 8);
		}
		return out;
	}

	private static int sample(byte[] pcm, int i) {
		return (pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8);
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	static byte[] run(List command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		byte[] output = readAll(p.getInputStream());
		if (p.waitFor() != 0)
			throw new IllegalStateException(command + ": " + new String(output, "UTF-8"));
		return output;
	}
}
