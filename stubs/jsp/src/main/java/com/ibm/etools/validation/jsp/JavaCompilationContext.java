/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

/** Maps the lines of a page's generated Java back to the page (or the file it includes). */
public interface JavaCompilationContext {
	/** The page line of a Java line, 0 for generated code, -1 for an included file's line. */
	int getJava2JspLineMap(int javaLineNo);

	String getJavaLineNumberToFile(int javaLineNo);
}
