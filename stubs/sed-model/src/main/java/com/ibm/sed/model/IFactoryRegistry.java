/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import java.util.List;

/** The adapter factories of one model. */
public interface IFactoryRegistry {
	void addFactory(AdapterFactory factory);

	void removeFactory(AdapterFactory factory);

	AdapterFactory getFactoryFor(Object type);

	List getFactories();
}
