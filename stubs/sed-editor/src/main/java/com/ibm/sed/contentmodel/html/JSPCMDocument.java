/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentmodel.html;

import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;

/** The content model of JSP tags. */
public interface JSPCMDocument extends CMDocument {
}
