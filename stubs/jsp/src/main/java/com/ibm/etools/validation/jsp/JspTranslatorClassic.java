/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import org.eclipse.core.resources.IProject;

/** The JSP 1.1 translator: the same tools as the JSP 2.0 one. */
public class JspTranslatorClassic extends JspCompilerV6 {
	public JspTranslatorClassic(IProject project) throws Exception {
		super(project, false, -1);
	}
}
