/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import com.ibm.sed.model.xml.XMLNode;

import org.eclipse.core.runtime.IProgressMonitor;

/** Formats one node (and, through the formatters of its children, its subtree). */
public interface Formatter {
	void format(XMLNode node);

	void format(XMLNode node, FormatContraints formatContraints);

	FormatContraints getFormatContraints();

	FormatPreferences getFormatPreferences();

	void setFormatPreferences(FormatPreferences formatPreferences);

	void setProgressMonitor(IProgressMonitor monitor);
}
