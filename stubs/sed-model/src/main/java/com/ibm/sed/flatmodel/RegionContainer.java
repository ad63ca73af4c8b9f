/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel;

import com.ibm.sed.structured.text.ITextRegionList;

/** A region made of smaller regions. */
public interface RegionContainer extends Region {
	ITextRegionList getRegions();
}
