/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.util;

/** Stream and array helpers: WTP's Utilities. */
public class Utilities extends org.eclipse.wst.sse.core.internal.util.Utilities {
}
