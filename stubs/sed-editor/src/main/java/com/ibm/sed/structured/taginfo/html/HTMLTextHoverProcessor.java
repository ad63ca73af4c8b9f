/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.taginfo.html;

/** Hovers of HTML tags. */
public class HTMLTextHoverProcessor extends com.ibm.sed.structured.taginfo.AbstractTextHoverProcessor {
}
