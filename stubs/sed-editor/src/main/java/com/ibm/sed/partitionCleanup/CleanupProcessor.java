/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionCleanup;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.runtime.IProgressMonitor;

/** Cleans up a model (or part of it). */
public interface CleanupProcessor {
	void cleanupModel(StructuredModel model);

	void cleanupModel(StructuredModel model, int start, int length);

	void setProgressMonitor(IProgressMonitor monitor);
}
