/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.text;

import java.util.Iterator;

/** An ordered list of text regions. */
public interface ITextRegionList {
	ITextRegion get(int index);

	int size();

	Iterator iterator();
}
