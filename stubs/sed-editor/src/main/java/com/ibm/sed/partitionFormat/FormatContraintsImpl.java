/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

/** Plain holder of the format constraints. */
public class FormatContraintsImpl implements FormatContraints {
	private String currentIndent = "";
	private boolean clearAllBlankLines;
	private boolean formatWithSiblingIndent;

	public String getCurrentIndent() {
		return currentIndent;
	}

	public void setCurrentIndent(String indent) {
		currentIndent = indent;
	}

	public boolean getClearAllBlankLines() {
		return clearAllBlankLines;
	}

	public void setClearAllBlankLines(boolean clear) {
		clearAllBlankLines = clear;
	}

	public boolean getFormatWithSiblingIndent() {
		return formatWithSiblingIndent;
	}

	public void setFormatWithSiblingIndent(boolean sibling) {
		formatWithSiblingIndent = sibling;
	}
}
