/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.taginfo.xml;

/** Hovers of XML tags. */
public class XMLTextHoverProcessor extends com.ibm.sed.structured.taginfo.AbstractTextHoverProcessor {
}
