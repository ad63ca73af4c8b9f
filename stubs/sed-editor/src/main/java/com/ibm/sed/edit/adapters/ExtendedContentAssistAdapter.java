/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.adapters;

import org.w3c.dom.Node;

/** A content assist adapter that may own the proposals of some attributes. */
public interface ExtendedContentAssistAdapter extends ContentAssistAdapter {
	boolean isAuthoritative(Node attribute);
}
