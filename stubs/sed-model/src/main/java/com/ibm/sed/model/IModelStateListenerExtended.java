/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

/** Also hears when a model is loaded again from its input. */
public interface IModelStateListenerExtended extends IModelStateListener {
	void modelAboutToBeReinitialized(StructuredModel structuredModel);

	void modelReinitialized(StructuredModel structuredModel);
}
