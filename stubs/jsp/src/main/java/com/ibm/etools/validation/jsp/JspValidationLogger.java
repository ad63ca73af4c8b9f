/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * The JSP tools' logger: a record of level WARNING or above about a page (parameters: the page's
 * absolute path and its line) becomes a JspCompilationResult in the translator's error list, a
 * translation error (SEVERE) or a warning.
 */
public class JspValidationLogger extends Logger {
	private IProject project;
	private List errors;

	public JspValidationLogger(String name, String resourceBundleName, IProject project, String jspFile, List errors) {
		super(name, resourceBundleName);
		setProperties(project, jspFile, errors, null);
	}

	public void setProperties(IProject project, String jspFile, List errors, IProgressMonitor monitor) {
		this.project = project;
		this.errors = errors;
	}

	public void log(LogRecord record) {
		if (record.getLevel().intValue() < Level.WARNING.intValue() || record.getParameters() == null || record.getParameters().length < 2)
			return;
		IFile[] files = project.getWorkspace().getRoot().findFilesForLocationURI(new Path((String) record.getParameters()[0]).toFile().toURI());
		IFile file = files.length > 0 ? files[0] : null;
		int type = record.getLevel() == Level.SEVERE ? 2 : 5;
		errors.add(new JspCompilationResult(type, file, record.getMessage(), ((Integer) record.getParameters()[1]).intValue()));
	}
}
