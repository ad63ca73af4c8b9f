/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wsspi.jsp.tools;

/** Names of the JSP tools' options. */
public class JspToolsOptionKey {
	public static final JspToolsOptionKey keepGeneratedKey = new JspToolsOptionKey("keepGenerated");

	private final String name;

	private JspToolsOptionKey(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
