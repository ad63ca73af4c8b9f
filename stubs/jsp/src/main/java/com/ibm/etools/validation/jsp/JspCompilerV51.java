/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import org.eclipse.core.resources.IProject;

/** The JSP 1.2 translator of the older servers: the same tools as the JSP 2.0 one. */
public class JspCompilerV51 extends JspCompilerV6 {
	public JspCompilerV51(IProject project, int serverVersion) throws Exception {
		super(project, true, serverVersion);
	}
}
