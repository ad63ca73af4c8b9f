/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.text;

import com.ibm.sed.flatmodel.FlatModel;

/** A document whose text its parser splits into document regions. */
public interface IStructuredDocument extends FlatModel {
	IStructuredDocumentRegionList getNodes();

	boolean containsReadOnly(int startOffset, int length);
}
