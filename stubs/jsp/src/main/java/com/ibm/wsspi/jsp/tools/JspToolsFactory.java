/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wsspi.jsp.tools;

/** Makes the JSP tools that write their Java into an output folder. */
public interface JspToolsFactory {
	JspTools createJspTools(String outputDir);
}
