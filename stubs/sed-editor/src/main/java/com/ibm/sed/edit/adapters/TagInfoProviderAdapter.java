/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.adapters;

import com.ibm.sed.model.Adapter;

/** Tag information of the node it is attached to. */
public interface TagInfoProviderAdapter extends Adapter {
	String getTagInfo(org.w3c.dom.Node node);
}
