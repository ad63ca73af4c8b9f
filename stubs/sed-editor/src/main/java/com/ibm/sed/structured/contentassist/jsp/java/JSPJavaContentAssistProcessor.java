/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.contentassist.jsp.java;

/** Content assist of Java code in JSP scriptlets, as a processor of the Java partition. */
public class JSPJavaContentAssistProcessor extends com.ibm.sed.contentassist.jsp.java.JSPJavaContentAssistAdapter {
}
