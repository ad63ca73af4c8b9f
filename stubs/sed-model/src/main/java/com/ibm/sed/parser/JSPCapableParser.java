/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.parser;

/** A region parser that also knows JSP tags. */
public interface JSPCapableParser extends RegionParser {
	void addBlockMarker(BlockMarker marker);

	void removeBlockMarker(String tagName);
}
