/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel.core;

import com.ibm.sed.structured.text.ITextRegion;

/** A region that keeps the style range last computed for it. */
public interface CoreRegion extends ITextRegion {
	Object getCachedData();

	void setCachedData(Object data);
}
