/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.adapters;

import com.ibm.sed.model.Adapter;

/** What a double click on the node selects. */
public interface DoubleClickAdapter extends Adapter {
	org.eclipse.jface.text.ITextDoubleClickStrategy getDoubleClickStrategy();
}
