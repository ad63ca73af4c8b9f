/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.adapters.format;

import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.xml.XMLNode;

/** Formats the node it is attached to. */
public interface Formatter extends Adapter {
	void format(XMLNode node);

	void format(XMLNode node, FormatData formatData);

	FormatData getFormatData();
}
