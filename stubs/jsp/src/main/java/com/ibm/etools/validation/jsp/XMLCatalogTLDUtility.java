/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.itp.wt.nature.IBaseWebNature;

import java.util.Hashtable;

/** Tag libraries the XML catalog maps: none are installed. */
public class XMLCatalogTLDUtility {
	private static final XMLCatalogTLDUtility instance = new XMLCatalogTLDUtility();

	public static XMLCatalogTLDUtility getDefault() {
		return instance;
	}

	public Hashtable getMissingTagLibs(IBaseWebNature runtime) {
		return new Hashtable();
	}

	public String getAdditionalClasspath() {
		return "";
	}
}
