/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import org.eclipse.jface.preference.IPreferenceStore;

/** Formatting preferences: line width, indent, blank lines. */
public interface FormatPreferences {
	int getLineWidth();

	String getIndent();

	boolean getClearAllBlankLines();

	void setPreferenceStore(IPreferenceStore store);
}
