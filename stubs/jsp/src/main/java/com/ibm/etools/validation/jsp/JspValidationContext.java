/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/** One JSP page to validate: its workspace path. */
public class JspValidationContext {
	private final String sourceJspName;

	public JspValidationContext(String sourceJspName) {
		this.sourceJspName = sourceJspName;
	}

	public String getSourceJspName() {
		return sourceJspName;
	}

	public IFile getFile() {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(sourceJspName));
	}

	public IProject getProject() {
		return getFile().getProject();
	}
}
