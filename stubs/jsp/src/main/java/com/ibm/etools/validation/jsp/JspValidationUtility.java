/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.itp.wt.nature.IBaseWebNature;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;

/** Class paths and libraries of a project for the JSP translator. */
public class JspValidationUtility {
	/** The resolved run-time class path of a Java project, "" for another project. */
	public static String getProjectClasspath(IProject project, int serverVersion, boolean precompile) throws Exception {
		if (!project.hasNature(JavaCore.NATURE_ID))
			return "";
		IJavaProject javaProject = JavaCore.create(project);
		return String.join(File.pathSeparator, JavaRuntime.computeDefaultRuntimeClassPath(javaProject));
	}

	public static String getProjectClasspath(IProject project, int serverVersion) throws Exception {
		return getProjectClasspath(project, serverVersion, false);
	}

	public static String getProjectClasspath(IProject project) throws Exception {
		return getProjectClasspath(project, -1, false);
	}

	public static HashMap getLibModules(IBaseWebNature runtime) {
		return new HashMap();
	}

	public static Hashtable getTagLibMappings(IBaseWebNature runtime) {
		return new Hashtable();
	}

	/** No server run-time libraries are installed, so nothing is added. */
	public static String getAdditionalClasspath(int jspLevel, int serverVersion, boolean translateOnly, IProject project) {
		return "";
	}
}
