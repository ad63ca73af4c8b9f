/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.internal.extension;

import com.ibm.sed.content.ContentTypeHandler;

/** Finds the breakpoint providers of a content type; the host declares none. */
public class BreakpointProviderBuilder {
	private static BreakpointProviderBuilder instance;

	public static synchronized BreakpointProviderBuilder getInstance() {
		if (instance == null)
			instance = new BreakpointProviderBuilder();
		return instance;
	}

	public boolean isAvailable(ContentTypeHandler handler, String fileExtension) {
		return false;
	}
}
