/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.text;

/** An ordered list of document regions. */
public interface IStructuredDocumentRegionList {
	int getLength();

	IStructuredDocumentRegion item(int index);
}
