/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.adapters.propagating;

import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.AdapterFactory;

import java.util.List;

/** An adapter on a document that adapts each node added to it with its factories. */
public interface PropagatingAdapter extends Adapter {
	void addAdaptOnCreateFactory(AdapterFactory factory);

	List getAdaptOnCreateFactories();
}
