/*
 * Stand-in for the host IDE's JSP editor (com.ibm.sse.editor.jsp, com.ibm.sse.javascript; WTP's JSP tools, JST, are not
 * installed): only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sse.model.jsp.text.rules;

/** The partition types of JSP pages (WTP's XML partitioner, which serves the pages here, makes none of them). */
public class StructuredTextPartitionerForJSP {
	public static final String ST_DEFAULT_JSP = "org.eclipse.jst.jsp.DEFAULT_JSP"; //$NON-NLS-1$
	public static final String ST_JSP_COMMENT = "org.eclipse.jst.jsp.JSP_COMMENT"; //$NON-NLS-1$
	public static final String ST_JSP_DIRECTIVE = "org.eclipse.jst.jsp.JSP_DIRECTIVE"; //$NON-NLS-1$
	public static final String ST_JSP_CONTENT_DELIMITER = "org.eclipse.jst.jsp.JSP_CONTENT_DELIMITER"; //$NON-NLS-1$
	public static final String ST_JSP_CONTENT_JAVA = "org.eclipse.jst.jsp.SCRIPT.JAVA"; //$NON-NLS-1$
	public static final String ST_JSP_CONTENT_JAVASCRIPT = "org.eclipse.jst.jsp.SCRIPT.JAVASCRIPT"; //$NON-NLS-1$

	public static String[] getConfiguredContentTypes() {
		return new String[] {ST_DEFAULT_JSP, ST_JSP_COMMENT, ST_JSP_DIRECTIVE, ST_JSP_CONTENT_DELIMITER, ST_JSP_CONTENT_JAVA, ST_JSP_CONTENT_JAVASCRIPT};
	}
}
