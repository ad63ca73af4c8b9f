/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.util;

/** Debug switches: WTP's. */
public final class Debug {
	public static final boolean displayInfo = org.eclipse.wst.sse.core.internal.util.Debug.displayInfo;
	public static final boolean displayWarnings = org.eclipse.wst.sse.core.internal.util.Debug.displayWarnings;
	public static final boolean perfTestAdapterClassLoading = org.eclipse.wst.sse.core.internal.util.Debug.perfTestAdapterClassLoading;
	public static final boolean debugFlatModel = org.eclipse.wst.sse.core.internal.util.Debug.debugStructuredDocument;

	private Debug() {
	}
}
