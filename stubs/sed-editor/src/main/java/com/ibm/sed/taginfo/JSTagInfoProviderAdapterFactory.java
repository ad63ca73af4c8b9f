/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.taginfo;

/** Gives script nodes their tag info adapter. */
public class JSTagInfoProviderAdapterFactory extends XMLHoverHelpAdapterFactory {
	public JSTagInfoProviderAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
