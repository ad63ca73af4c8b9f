/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.tree;

import com.ibm.sed.model.Adapter;

/** The outline label and children of the node it is attached to. */
public interface JFaceNodeAdapter extends Adapter {
	String getLabelText(Object node);

	Object[] getChildren(Object node);
}
