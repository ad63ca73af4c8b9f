/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.adapters.contentmodel;

import com.ibm.sed.structured.text.IStructuredDocumentRegion;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;

/** A tag library's content model and the taglib directive that brought it in. */
public interface CMDocumentTracker {
	CMDocument getDocument();

	IStructuredDocumentRegion getFlatNode();
}
