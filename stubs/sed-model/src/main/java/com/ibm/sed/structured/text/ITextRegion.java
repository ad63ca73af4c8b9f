/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.text;

import com.ibm.sed.flatmodel.Region;

/** A typed region of a structured document. */
public interface ITextRegion extends Region {
}
