/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import com.ibm.sed.structured.text.IStructuredDocument;

/** Builds the models of one content type. */
public interface ModelLoader {
	StructuredModel newModel();

	IStructuredDocument createNewFlatModel();

	ModelLoader newInstance();
}
