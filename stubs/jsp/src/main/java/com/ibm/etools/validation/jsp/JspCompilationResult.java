/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import org.eclipse.core.resources.IFile;

/**
 * A problem of compiling a page: its type (0 translation failed, 1 compilation failed, 2
 * translation error, 3 Java compilation error, 5 compilation warning, 6 compilation error of no
 * page line), page, message and line (1-based).
 */
public class JspCompilationResult extends Exception {
	public int type;
	public IFile file;
	public String msg;
	public int lineNo;

	public JspCompilationResult(int type, IFile file, String msg, int lineNo) {
		super(msg);
		this.type = type;
		this.file = file;
		this.msg = msg;
		this.lineNo = lineNo;
	}
}
