/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.modelquery;

import com.ibm.sed.model.Adapter;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;

/** Gives a node the content-model queries of its document. */
public interface ModelQueryAdapter extends Adapter {
	ModelQuery getModelQuery();
}
