/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

/** A problem of translating a page: its status (2 error, 3 warning), message, page and line. */
public class JspTranslationResult extends JspCompilationResult {
	private final int jspStatusCode;

	public JspTranslationResult(int jspStatusCode, org.eclipse.core.resources.IFile file, String message, int lineNo) {
		super(jspStatusCode == 3 ? 5 : 2, file, message, lineNo);
		this.jspStatusCode = jspStatusCode;
	}

	public int getJspStatusCode() {
		return jspStatusCode;
	}
}
