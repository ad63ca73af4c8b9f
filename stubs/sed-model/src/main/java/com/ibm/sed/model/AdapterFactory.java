/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

/** Makes the adapter of one type for a notifier. */
public interface AdapterFactory {
	Adapter adapt(Notifier target);

	Adapter adaptNew(Notifier target);

	boolean isFactoryForType(Object type);

	AdapterFactory copy();

	void release();
}
