/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.parser;

/** Names a tag whose content the parser keeps as one block of the given region type. */
public class BlockMarker extends org.eclipse.wst.sse.core.internal.ltk.parser.BlockMarker {
	public BlockMarker(String tagName, String regionContext, boolean caseSensitive) {
		super(tagName, regionContext, caseSensitive);
	}

	public BlockMarker(String tagName, Object resumeAt, String regionContext, boolean caseSensitive) {
		super(tagName, null, regionContext, caseSensitive);
	}
}
