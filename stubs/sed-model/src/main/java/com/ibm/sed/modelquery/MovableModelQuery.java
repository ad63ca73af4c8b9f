/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.modelquery;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;

/** A model query that can be pointed at another resource. */
public interface MovableModelQuery extends ModelQuery {
	void setIdResolver(org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver resolver);
}
