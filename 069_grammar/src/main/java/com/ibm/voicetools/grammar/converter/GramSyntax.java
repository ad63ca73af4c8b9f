package com.ibm.voicetools.grammar.converter;

/**
 * One syntax error or warning of a parsed grammar (or a remembered token), with the text and its range.
 */
public class GramSyntax {
	public String text;
	public int startLine;
	public int startColumn;
	public int endLine;
	public int endColumn;
	public boolean fWarning;

	public GramSyntax(String text, int startLine, int startColumn, int endLine, int endColumn, boolean fWarning) {
		this.text = text;
		this.startLine = startLine;
		this.startColumn = startColumn;
		this.endLine = endLine;
		this.endColumn = endColumn;
		this.fWarning = fWarning;
	}
}
