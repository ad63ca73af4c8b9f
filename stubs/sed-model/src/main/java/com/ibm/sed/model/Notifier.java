/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import java.util.Collection;

/** An object that carries adapters and tells them of its changes. */
public interface Notifier {
	void addAdapter(Adapter adapter);

	void removeAdapter(Adapter adapter);

	Adapter getAdapterFor(Object type);

	Adapter getExistingAdapter(Object type);

	Collection getAdapters();

	void notify(int eventType, Object changedFeature, Object oldValue, Object newValue, int pos);
}
