package com.ibm.voicetools.engines.wvs;

import com.ibm.voicetools.engines.EngineGrammarTestInterface;
import com.ibm.voicetools.engines.EngineGrammarTestListener;

import java.util.Hashtable;

/**
 * A grammar test on the local recognizer (vtengine): each utterance, from the microphone while the
 * test runs or from an audio file, is recognized against the grammars and reported to the listener
 * as recognized or rejected ("phrase", "score", "annotation").
 */
public class WVSEngineGrammarTestInterfaceImpl implements EngineGrammarTestInterface {

	private final String engineLocale;
	private String[] grammars;
	private EngineGrammarTestListener listener;
	private volatile boolean testing = false;

	public WVSEngineGrammarTestInterfaceImpl(String engineLocale) {
		this.engineLocale = engineLocale;
	}

	public void setGrammars(String[] fileNames) {
		setGrammars(fileNames, true);
	}

	public void setGrammars(String[] fileNames, boolean enable) {
		grammars = enable ? fileNames : null;
	}

	public void setListener(EngineGrammarTestListener listener) {
		this.listener = listener;
	}

	public void startTest() {
		testing = true;
		new Thread("grammar test") {
			public void run() {
				while (testing) {
					String[] result = doRecognize(engineLocale, grammars, null);
					if (testing)
						report(result);
				}
			}
		}.start();
	}

	public void stopTest() {
		testing = false;
		doStopRecognition();
	}

	public void testAudioFile(String fileName) {
		report(doRecognize(engineLocale, grammars, fileName));
	}

	// result: phrase, score and annotation, or null when the utterance matched no grammar
	private void report(String[] result) {
		Hashtable table = new Hashtable();
		table.put("phrase", result == null ? "" : result[0]);
		table.put("score", result == null ? "0" : result[1]);
		if (result != null && result[2] != null)
			table.put("annotation", result[2]);
		if (result != null)
			listener.wordRecognized(table);
		else
			listener.wordRejected(table);
	}

	/** Recognizes one utterance (from the microphone when audioFile is null). */
	private static native String[] doRecognize(String engineLocale, String[] grammars, String audioFile);

	private static native int doStopRecognition();
}
