/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

/** The state a formatter hands to the formatter of the next node: current indent and options. */
public interface FormatContraints {
	String getCurrentIndent();

	void setCurrentIndent(String indent);

	boolean getClearAllBlankLines();

	void setClearAllBlankLines(boolean clear);

	boolean getFormatWithSiblingIndent();

	void setFormatWithSiblingIndent(boolean sibling);
}
