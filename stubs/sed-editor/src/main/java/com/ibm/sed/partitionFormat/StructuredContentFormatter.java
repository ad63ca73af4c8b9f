/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.formatter.IContentFormatter;

/** A content formatter that formats a structured model. */
public interface StructuredContentFormatter extends IContentFormatter {
	void setModel(StructuredModel model);

	void setProgressMonitor(IProgressMonitor monitor);
}
