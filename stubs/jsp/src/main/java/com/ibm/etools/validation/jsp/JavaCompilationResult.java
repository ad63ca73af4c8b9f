/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

/** A problem of compiling a page's generated Java: its status (2 error, 3 warning), message and Java line. */
public class JavaCompilationResult extends Exception {
	private final int javaStatusCode;
	private final JavaCompilationContext javaContext;
	private int javaLineNo;

	public JavaCompilationResult(int javaStatusCode, String message, int javaLineNo, JavaCompilationContext javaContext) {
		super(message);
		this.javaStatusCode = javaStatusCode;
		this.javaLineNo = javaLineNo;
		this.javaContext = javaContext;
	}

	public int getJavaStatusCode() {
		return javaStatusCode;
	}

	public JavaCompilationContext getJavaContext() {
		return javaContext;
	}

	public int getJavaLineNo() {
		return javaLineNo;
	}

	public void setJavaLineNo(int javaLineNo) {
		this.javaLineNo = javaLineNo;
	}
}
