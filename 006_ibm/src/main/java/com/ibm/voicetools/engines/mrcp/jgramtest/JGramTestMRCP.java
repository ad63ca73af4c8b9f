/*
 * Java side of a native grammar test engine, with the real work done by the three native methods
 * after the two libraries load. The object keeps display options and stop and pause flags that
 * load resets to their defaults and the setters change. Results are stored in result, probability
 * and semantic, which only the getters expose. onLineTested and onTestComplete pass progress on to
 * the single listener set by registerListener.
 */
package com.ibm.voicetools.engines.mrcp.jgramtest;

public class JGramTestMRCP {

	static {
		// Load the native libraries; the second is skipped if the first fails
		try {
			System.loadLibrary("vvgp");
			System.loadLibrary("JGramTestMRCP");
		}
		catch (Error e) {
			// The error is only printed, so the class still loads; the native methods then throw
			// UnsatisfiedLinkError when called.
			System.out.println("loadLibrary error: " + e.getMessage());
		}
	}

	private String result;
	private String probability;
	private String semantic;

	private boolean fShowAnnotation;
	
	private boolean fShowProbabilities;
	
    private boolean fShowSemanticInterpretation;

	private boolean fFullEnumeration;
	
	private boolean fStopTest;

	private boolean fPauseTest;

	private JGramTestListener gramtest_listener;

	/**
	 * Only prints messages; it releases nothing.
	 */
	public void unload() {
		System.out.print("Unloading VVGP \n");
		System.out.print("Unloading JGramTestMRCP \n");
	}

	/**
	 * Resets every option and result: full enumeration is on, and annotation, probabilities,
	 * semantic interpretation, stop and pause are off.
	 */
	public void load() {
		result = null;
		fShowAnnotation = false;
		fShowSemanticInterpretation = false;
		fShowProbabilities = false;
		fFullEnumeration = true;
		probability = null;
		semantic = null;
		fStopTest = false;
		fPauseTest = false;
	}

	// -- Event Interface Methods --
	
	public void registerListener(JGramTestListener listener) {
		// Replaces any earlier listener; only one is kept.
		gramtest_listener = listener;

	}

	/**
	 * registerListener must have been called first, or this throws NullPointerException; the same
	 * holds for onTestComplete.
	 */
	public void onLineTested() {
		gramtest_listener.onLineTested();
	}

	public void onTestComplete() {
		gramtest_listener.onTestComplete();
	}

	/**
	 * The stop and pause flags are only stored here; isStopped and isPaused are the only readers
	 * shown.
	 */
	public void setStopTest(boolean fStop) {
		fStopTest = fStop;
	}

	public void setPauseTest(boolean fPause) {
		fPauseTest = fPause;
	}

	public boolean isPaused() {
		return fPauseTest;
	}

	public boolean isStopped() {
		return fStopTest;
	}

	public String getLineResult() {
		return result;
	}

	public String getProbability() {
		return probability;
	}

	public String getSemanticInterpretation() {
		return semantic;
	}

	public boolean ShowAnnotation() {
		return fShowAnnotation;
	}

	public boolean ShowProbabilities() {
		return fShowProbabilities;
	}

	public boolean PerformFullEnumeration() {
		return fFullEnumeration;
	}

	public boolean ShowSemanticInterpretation() {
		return fShowSemanticInterpretation;
	}
	
	public void setShowSematicInterpretation(boolean state) {
		fShowSemanticInterpretation = state;
	}

	public void setShowAnnotation(boolean state) {
		fShowAnnotation = state;
	}

	public void setShowProbabilities(boolean state) {
		fShowProbabilities = state;
	}

	public void setFullEnumeration(boolean state) {
		fFullEnumeration = state;
	}

	// -- JNI Methods --

	// -- Text File Methods --
    
	public native void TestTextFile(String grammarFilename, String testFileName, int testType);

	// -- String Based Methods --
	public native String TestString(String gramPart, String testPart, int testType);

	/**
	 * Like the two test methods, this depends on the native library having loaded.
	 */
	public native void Enumerate(String grammar, int growRate,int firstRule, int maxWords);	
 }
