/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel.core;

import com.ibm.sed.structured.text.IStructuredDocumentRegion;

/** The flat node implementation of the core model. */
public interface CoreFlatNode extends IStructuredDocumentRegion {
}
