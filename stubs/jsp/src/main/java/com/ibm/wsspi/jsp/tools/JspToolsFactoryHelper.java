/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wsspi.jsp.tools;

/** The JSP tools factory: the stand-in's translator (JspTranslator). */
public class JspToolsFactoryHelper {
	private static final JspToolsFactory factory = new JspToolsFactory() {
		public JspTools createJspTools(String outputDir) {
			return new JspTranslator(outputDir);
		}
	};

	public static JspToolsFactory getJspToolsFactory() {
		return factory;
	}
}
