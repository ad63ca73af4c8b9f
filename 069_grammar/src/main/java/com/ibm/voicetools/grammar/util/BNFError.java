package com.ibm.voicetools.grammar.util;

/**
 * An error reported by the BNF compiler (column -1 when unknown).
 */
public class BNFError {
	public String message;
	public int line;
	public int column;

	public BNFError(String message, int line, int column) {
		this.message = message;
		this.line = line;
		this.column = column;
	}
}
