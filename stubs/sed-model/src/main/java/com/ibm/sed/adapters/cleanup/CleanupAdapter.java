/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.adapters.cleanup;

import com.ibm.sed.model.Adapter;

/** Cleans up the node it is attached to. */
public interface CleanupAdapter extends Adapter {
}
