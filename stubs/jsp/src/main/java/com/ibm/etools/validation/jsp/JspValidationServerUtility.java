/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import org.eclipse.core.resources.IProject;

/** The version of the application server a project targets: this IDE has none, so the JSP 2.0 translator's (6). */
public class JspValidationServerUtility {
	public static int getTargetServerVersion(IProject project) {
		return 6;
	}

	/** The JSP specification level of the project's server: 1 (JSP 1.2 and later), never the classic 0. */
	public static int getJspLevel(IProject project) {
		return 1;
	}
}
