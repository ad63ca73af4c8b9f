/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.adapters;

import com.ibm.sed.model.Adapter;

/** Hover help of the node it is attached to. */
public interface HoverHelpAdapter extends Adapter {
	String computeHoverHelp(org.eclipse.jface.text.ITextViewer viewer, int offset);
}
