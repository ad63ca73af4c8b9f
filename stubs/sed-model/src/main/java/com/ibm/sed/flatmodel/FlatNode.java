/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel;

/** A run of regions of a flat model that forms one markup construct (tag, text, comment ...). */
public interface FlatNode extends RegionContainer {
	FlatNode getNext();

	FlatNode getPrevious();

	boolean isEnded();
}
