/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

/** Hears of the life of a structured model. */
public interface IModelStateListener {
	void modelAboutToBeChanged(StructuredModel model);

	void modelChanged(StructuredModel model);

	void modelDirtyStateChanged(StructuredModel model, boolean isDirty);

	void modelResourceDeleted(StructuredModel model);

	void modelResourceMoved(StructuredModel oldModel, StructuredModel newModel);
}
