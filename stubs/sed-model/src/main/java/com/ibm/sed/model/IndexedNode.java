/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

/** A node that knows where it stands in its document's text. */
public interface IndexedNode {
	int getStartOffset();

	int getEndOffset();

	int getLength();

	boolean contains(int offset);
}
