/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.runtime.IProgressMonitor;

/** A formatting strategy of a partition that formats the structured model itself. */
public interface StructuredFormattingStrategy extends org.eclipse.jface.text.formatter.IFormattingStrategy {
	void format(StructuredModel model, int start, int end, boolean includesPrefix, String indent, int[] positions);

	void setProgressMonitor(IProgressMonitor monitor);
}
