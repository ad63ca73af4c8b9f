/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content.impl;

import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.Notifier;

/** An adapter factory whose adapter may depend on the region at an offset of the node. */
public interface RegionAdapterFactory extends AdapterFactory {
	Adapter adapt(Notifier notifier, Region region, int offset);
}
