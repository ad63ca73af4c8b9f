/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.taginfo.jsp;

/** Hovers of JSP tags. */
public class JSPTextHoverProcessor extends com.ibm.sed.structured.taginfo.AbstractTextHoverProcessor {
}
