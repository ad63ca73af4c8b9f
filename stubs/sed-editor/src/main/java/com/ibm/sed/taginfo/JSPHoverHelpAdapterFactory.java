/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.taginfo;

/** Gives JSP nodes their hover help adapter. */
public class JSPHoverHelpAdapterFactory extends XMLHoverHelpAdapterFactory {
	public JSPHoverHelpAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
