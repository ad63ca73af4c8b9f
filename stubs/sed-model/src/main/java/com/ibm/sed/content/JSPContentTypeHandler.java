/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content;

import org.eclipse.core.resources.IFile;

/** A content type of JSP pages, which emit text of an embedded content type. */
public interface JSPContentTypeHandler extends ContentTypeHandler {
	String getEmbeddedMimeType(IFile file);

	String getDefaultEmbeddedMimeType();

	EmbeddedContentTypeHandler getEmbeddedContentTypeHandlerFor(IFile file);
}
