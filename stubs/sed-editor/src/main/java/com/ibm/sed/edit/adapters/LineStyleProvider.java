/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.adapters;

import com.ibm.sed.model.Adapter;

/** Gives the style ranges of the text of the node it is attached to. */
public interface LineStyleProvider extends Adapter {
	boolean prepareRegions(org.eclipse.jface.text.ITypedRegion currentRegion, int start, int length, java.util.Collection styleRanges);

	void release();
}
