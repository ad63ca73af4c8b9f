/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.etools.logging.util.AbstractMessageLogger;
import com.ibm.etools.logging.util.MsgLogger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/** The JSP validation plug-in: its message logger and state location (this bundle's). */
public class JspValidationCorePlugin {
	private static JspValidationCorePlugin instance;

	public static JspValidationCorePlugin getJspValidationCorePlugin() {
		if (instance == null)
			instance = new JspValidationCorePlugin();
		return instance;
	}

	public AbstractMessageLogger getMsgLogger() {
		return MsgLogger.getFactory().getLogger("com.ibm.etools.validation.jsp", null);
	}

	public IPath getStateLocation() {
		return Platform.getStateLocation(Platform.getBundle("com.ibm.etools.validation.jsp"));
	}
}
