package com.ibm.voicetools.grammar.util;

/**
 * A warning of the JSGF and SRGS syntax checkers; code names its kind (SyntaxChecker.EMPTY_RULE), 0 for others.
 */
public class JSGFWarning {
	public int code;
	public String message;
	public int line;
	public int column;

	public JSGFWarning(int code, String message, int line, int column) {
		this.code = code;
		this.message = message;
		this.line = line;
		this.column = column;
	}

	public JSGFWarning(String message, int line, int column) {
		this(0, message, line, column);
	}
}
