/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.parser;

/** XML region parser that keeps JSP blocks (the tags named by block markers) whole. */
public class JSPSourceParser extends XMLSourceParser implements JSPCapableParser {
	public void addBlockMarker(BlockMarker marker) {
		super.addBlockMarker(marker);
	}

	public void removeBlockMarker(String tagName) {
		super.removeBlockMarker(tagName);
	}
}
