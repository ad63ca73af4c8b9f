/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wsspi.jsp.tools;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

/** The application server's JSP tools: translate the pages of an application root, or one page, into Java. */
public interface JspTools {
	void setClasspath(String classpath);

	void setLogger(Logger logger);

	Logger getLogger();

	void setForceCompilation(boolean force);

	void setTaglibs(Hashtable taglibs);

	void setLooseLibs(HashMap looseLibs);

	void setKeepGeneratedclassfiles(boolean keep);

	void setCreateDebugClassfiles(boolean debug);

	void setOptions(JspToolsOptionsMap options);

	boolean compileApp(String rootDir);

	boolean compileFile(String rootDir, String relativePath);
}
