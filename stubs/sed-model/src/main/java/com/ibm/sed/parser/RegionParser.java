/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.parser;

import java.io.Reader;

/** Splits text into flat nodes; the real parsing is WTP's (org.eclipse.wst.sse.core RegionParser). */
public interface RegionParser extends org.eclipse.wst.sse.core.internal.ltk.parser.RegionParser {
	void reset(Reader reader);
}
