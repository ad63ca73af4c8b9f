/*
 * Callback interface for a grammar test run: one call after each tested line, one when the run
 * ends.
 */
package com.ibm.voicetools.engines.mrcp.jgramtest;

public interface JGramTestListener {

	public void onLineTested();	

	public void onTestComplete();
}
