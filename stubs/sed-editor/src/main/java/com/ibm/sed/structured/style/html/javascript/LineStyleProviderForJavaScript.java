/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.style.html.javascript;

/** Line styles of script blocks (uncolored in the stand-in). */
public class LineStyleProviderForJavaScript {
}
