package com.ibm.voicetools.grammar.util;

/**
 * A warning reported by the BNF compiler (column -1 when unknown).
 */
public class BNFWarning {
	public String message;
	public int line;
	public int column;

	public BNFWarning(String message, int line, int column) {
		this.message = message;
		this.line = line;
		this.column = column;
	}
}
