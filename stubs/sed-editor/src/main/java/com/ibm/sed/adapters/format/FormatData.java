/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.adapters.format;

/** The state a formatter hands to the formatter of the next node. */
public interface FormatData {
	String getCurrentIndent();

	void setCurrentIndent(String indent);

	int getAvailableLineWidth();

	void setAvailableLineWidth(int width);

	boolean getClearAllBlankLines();

	void setClearAllBlankLines(boolean clear);
}
