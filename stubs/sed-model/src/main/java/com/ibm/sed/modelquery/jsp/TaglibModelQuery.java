/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.modelquery.jsp;

import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;

/** A model query that also knows the tag libraries a JSP page uses. */
public interface TaglibModelQuery extends ModelQuery {
	TaglibSupport getTaglibSupport();

	/** The tag libraries of a page. */
	interface TaglibSupport {
		java.util.List getCMDocumentTrackers(int offset);

		java.util.List getCMDocuments(String prefix);
	}
}
