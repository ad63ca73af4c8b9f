/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.xml;

import com.ibm.sed.model.IndexedNode;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.structured.text.IStructuredDocument;
import com.ibm.sed.structured.text.IStructuredDocumentRegion;

import org.w3c.dom.Node;

/** A DOM node of an XML model, tied to the document regions its text spans. */
public interface XMLNode extends Node, IndexedNode, Notifier {
	StructuredModel getModel();

	IStructuredDocument getFlatModel();

	IStructuredDocumentRegion getFirstFlatNode();

	IStructuredDocumentRegion getLastFlatNode();

	IStructuredDocumentRegion getStartFlatNode();

	IStructuredDocumentRegion getEndFlatNode();

	String getSource();
}
