/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.jsp.java;

/** Content assist of Java code in JSP scriptlets. */
public class JSPJavaContentAssistAdapter extends com.ibm.sed.contentassist.xml.XMLContentAssistAdapter {
}
