package com.ibm.voicetools.grammar.util;

/**
 * A syntax error found by the grammar syntax checkers, with its line; errType 'w' marks a warning.
 */
public class SyntaxError extends Exception {
	public int line;
	public char errType;

	public SyntaxError(String message, int line) {
		this(message, line, 'e');
	}

	public SyntaxError(String message, int line, char errType) {
		super(message);
		this.line = line;
		this.errType = errType;
	}

	public int getLine() {
		return line;
	}
}
