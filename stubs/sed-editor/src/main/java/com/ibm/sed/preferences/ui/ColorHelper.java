/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences.ui;

/** Color strings of the preferences: WTP's ColorHelper. */
public class ColorHelper extends org.eclipse.wst.sse.ui.internal.preferences.ui.ColorHelper {
}
