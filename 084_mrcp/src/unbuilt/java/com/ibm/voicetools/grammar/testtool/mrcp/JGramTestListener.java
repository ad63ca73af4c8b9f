/*
 * Callback interface with two notifications: one per tested line and one when a test completes.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

public interface JGramTestListener {
	public void onLineTested();
	public void onTestComplete();
}
