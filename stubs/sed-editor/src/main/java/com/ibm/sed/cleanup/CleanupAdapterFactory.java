/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.cleanup;

/** Gives nodes their cleanup adapter. */
public class CleanupAdapterFactory extends com.ibm.sed.taginfo.XMLHoverHelpAdapterFactory {
	public CleanupAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
