/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

/** An object attached to a notifier that hears of its changes. */
public interface Adapter {
	boolean isAdapterForType(Object type);

	void notifyChanged(Notifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos);
}
