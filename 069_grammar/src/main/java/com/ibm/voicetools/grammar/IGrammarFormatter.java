package com.ibm.voicetools.grammar;

/**
 * A grammar editor that can format the grammar it shows (the convert action formats the converted file).
 */
public interface IGrammarFormatter {

	public void formatGrammar();
}
