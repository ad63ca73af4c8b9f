package com.ibm.voicetools.grammar.util;

/**
 * A warning raised by the grammar compiler (line and column -1 when unknown).
 */
public class GrammarWarning extends Exception {
	public int line;
	public int column;

	public GrammarWarning(String message, int line, int column) {
		super(message);
		this.line = line;
		this.column = column;
	}
}
