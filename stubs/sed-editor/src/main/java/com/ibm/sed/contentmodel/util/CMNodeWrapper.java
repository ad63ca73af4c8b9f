/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentmodel.util;

import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;

/** A content model node that stands for another. */
public interface CMNodeWrapper extends CMNode {
	CMNode getOriginNode();
}
