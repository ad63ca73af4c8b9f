/*
 * Callbacks for each tested line and for completion of a test.
 */
package com.ibm.voicetools.grammar.testtool.batch;

public interface JGramTestListener {
	public void onLineTested();
	public void onTestComplete();
}
