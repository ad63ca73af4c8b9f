/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.doubleclick;

/** Gives nodes their double click adapter. */
public class DoubleClickAdapterFactory extends com.ibm.sed.taginfo.XMLHoverHelpAdapterFactory {
	public DoubleClickAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
