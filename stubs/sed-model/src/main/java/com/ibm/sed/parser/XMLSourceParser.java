/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.parser;

import java.io.Reader;

/** XML region parser: WTP's XML source parser. */
public class XMLSourceParser extends org.eclipse.wst.xml.core.internal.parser.XMLSourceParser implements RegionParser {
	public void reset(Reader reader) {
		super.reset(reader);
	}
}
