/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.flatmodel;

import com.ibm.sed.parser.RegionParser;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;

import org.eclipse.jface.text.IDocument;

/** The text of a structured model, split by its parser into flat nodes. */
public interface FlatModel extends IDocument {
	IStructuredDocumentRegion getFirstFlatNode();

	IStructuredDocumentRegion getLastFlatNode();

	IStructuredDocumentRegion getRegionAtCharacterOffset(int offset);

	RegionParser getParser();

	String getText();

	String getLineDelimiter();

	void replaceText(Object requester, int start, int replacementLength, String changes);

	void setText(Object requester, String allText);
}
