package com.ibm.voicetools.grammar.testtool;

/**
 * Told by JGramTest after each tested line or enumerated sentence and when the test ends.
 */
public interface JGramTestListener {
	public void onLineTested();

	public void onTestComplete();
}
