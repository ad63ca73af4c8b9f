/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.contentmodel.util;

import java.util.List;

/** What a document knows of itself beyond its text: the DOCTYPE and namespaces it has without declaring them. */
public interface DOMExtension {
	String[] getImplicitDoctype();

	List getImplictNamespaceInfoList();
}
