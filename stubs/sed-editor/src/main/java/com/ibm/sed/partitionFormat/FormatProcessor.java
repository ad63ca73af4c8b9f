/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

/** Formats a model, part of a model or a file. */
public interface FormatProcessor {
	void formatModel(StructuredModel model);

	void formatModel(StructuredModel model, int start, int length);

	void formatFile(IFile file);

	void setProgressMonitor(IProgressMonitor monitor);
}
