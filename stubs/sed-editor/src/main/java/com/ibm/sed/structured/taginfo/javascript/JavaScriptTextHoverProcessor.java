/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.taginfo.javascript;

/** Hovers of script code. */
public class JavaScriptTextHoverProcessor extends com.ibm.sed.structured.taginfo.AbstractTextHoverProcessor {
}
