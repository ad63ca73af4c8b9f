/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import org.eclipse.core.resources.IFile;

/** An error of translating a page: its line (1-based), file, message and severity (1 error, 2 warning). */
public class JspCompilationResult extends Exception {
	private final int lineNo;
	private final IFile file;
	private final int severity;

	public JspCompilationResult(int lineNo, IFile file, String message, int severity) {
		super(message);
		this.lineNo = lineNo;
		this.file = file;
		this.severity = severity;
	}

	public int getLineNo() {
		return lineNo;
	}

	public IFile getFile() {
		return file;
	}

	public int getSeverity() {
		return severity;
	}
}
