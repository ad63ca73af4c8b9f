/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.text.impl;

import com.ibm.sed.structured.text.IStructuredDocumentRegion;

/** The document region implementation of the structured text package. */
public interface FlatNode extends IStructuredDocumentRegion {
}
