/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.etools.validation.IReporter;
import com.ibm.etools.validation.IValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Compiles the Java generated for the pages: the stand-in translator writes Java only, with no
 * server libraries to compile it against, so it finds nothing.
 */
public class CompileJavaOp implements IJspValidationOperation {
	protected final int jspLevel;
	private final List result = new ArrayList();

	public CompileJavaOp(int jspLevel) {
		this.jspLevel = jspLevel;
	}

	public int getType() {
		return 1;
	}

	public List getResult() {
		return result;
	}

	public void execute(Collection contexts, IProject project, String classpath, IReporter reporter, IValidator validator) {
	}
}
