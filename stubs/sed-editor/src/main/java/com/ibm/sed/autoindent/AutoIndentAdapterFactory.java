/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.autoindent;

/** Gives nodes their auto indent adapter. */
public class AutoIndentAdapterFactory extends com.ibm.sed.taginfo.XMLHoverHelpAdapterFactory {
	public AutoIndentAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
