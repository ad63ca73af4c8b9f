/*
 * Stand-in for the local speech engine's recognizer library (vtengine, a Windows DLL), reached
 * through the JNI shims of libvtengine.so. The vocabulary is the words of espeak-ng's pronunciation
 * dictionary plus the words added, their pronunciations come from espeak-ng through the engine's
 * IPA table, and recording and playing go through the Java Sound devices. It recognizes no speech:
 * every utterance of a grammar test is rejected, and no NLU resources are installed.
 */
package com.ibm.voicetools.engines.wvs.standin;

import com.ibm.voicetools.engines.EngineNLUTestListener;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineIPAPhonologyConversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class LocalRecognizer {

	private static String locale = "en_US";
	private static final Map vocabulary = new HashMap(); // added word -> List of pronunciations
	private static volatile TargetDataLine recording;
	private static volatile SourceDataLine playing;
	private static File lastRecording;

	static int doInitRecorder(String engineLocale, int codePage, String audioLibrary) throws Exception {
		locale = engineLocale;
		return Arrays.asList(LocalSynthesizer.queryLanguageList()).contains(engineLocale) ? 0 : -1;
	}

	static int doEndRecorder() {
		doStopRecording();
		doStopPlaying();
		return 0;
	}

	static synchronized int doAddWord(String word) throws Exception {
		return doAddPronunciation(word, generate(word));
	}

	static synchronized int doAddPronunciation(String word, String pronunciation) {
		List prons = (List) vocabulary.get(word.toLowerCase());
		if (prons == null)
			vocabulary.put(word.toLowerCase(), prons = new ArrayList());
		if (!prons.contains(pronunciation))
			prons.add(pronunciation);
		return 0;
	}

	static synchronized int doRemoveWord(String word) {
		return vocabulary.remove(word.toLowerCase()) != null ? 0 : -1;
	}

	static synchronized boolean doIsWordInVocabulary(String word) throws Exception {
		return vocabulary.containsKey(word.toLowerCase()) || inDictionary(word);
	}

	/** The word's pronunciations (recognizer phones); unknown words get one only when asked to generate. */
	static synchronized String[] doGetRecoPronunciations(String word, boolean generate) throws Exception {
		List prons = (List) vocabulary.get(word.toLowerCase());
		if (prons != null)
			return (String[]) prons.toArray(new String[prons.size()]);
		return generate || inDictionary(word) ? new String[] { generate(word) } : null;
	}

	/** No phonetic transcription of audio here. */
	static String doGetPronunciationFromRecording(String fileName, boolean multipleWords) {
		return null;
	}

	static int doStartRecording(String fileName) {
		try {
			final AudioFormat format = LocalSynthesizer.format(LocalSynthesizer.LOW_RATE);
			final TargetDataLine line = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, format));
			line.open(format);
			line.start();
			final File file = new File(fileName);
			recording = line;
			lastRecording = file;
			new Thread("recording") {
				public void run() {
					try {
						AudioSystem.write(new AudioInputStream(line), AudioFileFormat.Type.WAVE, file);
					} catch (Exception e) {
						recording = null;
					}
				}
			}.start();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	static int doStopRecording() {
		TargetDataLine line = recording;
		recording = null;
		if (line == null)
			return -1;
		line.stop();
		line.close();
		return 0;
	}

	/** Speech ends when the recording is stopped. */
	static boolean isEndOfSpeech() {
		return recording == null;
	}

	static int doPlayRecording() {
		try {
			final AudioInputStream in = AudioSystem.getAudioInputStream(lastRecording);
			final SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat());
			line.open(in.getFormat());
			line.start();
			playing = line;
			new Thread("playing") {
				public void run() {
					try {
						byte[] pcm = LocalSynthesizer.readAll(in);
						line.write(pcm, 0, pcm.length);
						line.drain();
					} catch (Exception e) {
						// stopped
					}
					line.close();
					playing = null;
				}
			}.start();
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	static int doStopPlaying() {
		SourceDataLine line = playing;
		if (line == null)
			return -1;
		line.stop();
		line.flush();
		line.close();
		return 0;
	}

	static boolean isEndOfPlaying() {
		return playing == null;
	}

	/** Takes one utterance (the audio file, or up to 3 s from the microphone); nothing is recognized. */
	static String[] doRecognize(String engineLocale, String[] grammars, String audioFile) throws Exception {
		if (audioFile != null) {
			AudioSystem.getAudioInputStream(new File(audioFile)).close();
			return null;
		}
		File utterance = File.createTempFile("utterance", ".wav");
		if (doStartRecording(utterance.getPath()) == 0) {
			for (int i = 0; i < 30 && recording != null; i++)
				Thread.sleep(100);
			doStopRecording();
		}
		utterance.delete();
		return null;
	}

	static int doStopRecognition() {
		doStopRecording();
		return 0;
	}

	static int doConnect(String engineLocale, String nluObjects) {
		return EngineNLUTestListener.RESOURCE_NOT_AVAILABLE;
	}

	static String[] doRecognizeInContext(String engineLocale, String nluObjects, String context) {
		return null;
	}

	// a word espeak-ng finds in its pronunciation dictionary (not spelled out by its rules)
	private static boolean inDictionary(String word) throws Exception {
		String trace = new String(LocalSynthesizer.run(Arrays.asList(LocalSynthesizer.ESPEAK, "-q", "-X", "-v",
				LocalSynthesizer.voice(locale), word)), "UTF-8");
		return trace.indexOf("Found: '" + word.toLowerCase() + "'") >= 0;
	}

	// espeak-ng's IPA, in recognizer phones through the engine's IPA table
	private static String generate(String word) throws Exception {
		String ipa = new String(LocalSynthesizer.run(Arrays.asList(LocalSynthesizer.ESPEAK, "-q", "--ipa", "-v",
				LocalSynthesizer.voice(locale), word)), "UTF-8").trim();
		return ((IEngineIPAPhonologyConversion) EnginesPlugin.getEngineDescriptorWithId(
				"com.ibm.voicetools.engines.wvs.WVSEngineWorker").getEngineImplementation()).convertIPAtoBSF(ipa);
	}
}
