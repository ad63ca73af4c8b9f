/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wsspi.jsp.tools;

import java.util.HashMap;

/** The JSP tools' options by JspToolsOptionKey. */
public class JspToolsOptionsMap extends HashMap {
}
