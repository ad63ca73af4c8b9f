/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.tree;

/** Gives nodes their outline adapter. */
public class JFaceNodeAdapterFactory extends com.ibm.sed.taginfo.XMLHoverHelpAdapterFactory {
	public JFaceNodeAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
