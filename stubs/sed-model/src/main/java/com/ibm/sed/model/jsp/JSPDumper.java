/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model.jsp;

import com.ibm.sed.model.xml.XMLDumper;

/** Writes a JSP page out; its text is written as it stands. */
public class JSPDumper extends XMLDumper {
}
