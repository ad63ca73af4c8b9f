/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.adapters.format;

/** The options of formatting. */
public interface FormatStrategy {
	String getIndent();

	int getLineWidth();

	boolean getClearAllBlankLines();

	boolean getSplitLines();

	boolean getSplitMultiAttrs();
}
