/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.xml;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;

/** A structured model whose nodes form an XML DOM document. */
public interface XMLModel extends StructuredModel {
	DocumentImpl getDocument();

	URIResolver getResolver();
}
