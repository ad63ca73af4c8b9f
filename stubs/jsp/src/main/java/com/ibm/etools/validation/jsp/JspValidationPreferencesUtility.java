/*
 * Stand-in for the application server's JSP translator and JSP validation (com.ibm.wsspi.jsp.tools, com.ibm.etools.validation.jsp), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validation.jsp;

import com.ibm.itp.wt.nature.IBaseWebNature;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.resources.ProjectScope;

/**
 * The project's JSP compilation settings (project preferences of this bundle): precompile pages
 * (true unless "precompileJSPs" is false), generate debug code ("generateDebugJSPs", false), and
 * the folder the translated Java goes to ("outputDir", "JspTranslations" by default).
 */
public class JspValidationPreferencesUtility {
	private static IEclipsePreferences prefs(IProject project) {
		return new ProjectScope(project).getNode("com.ibm.etools.validation.jsp");
	}

	public static boolean isPreferencePrecompileJSPs(IProject project) {
		return prefs(project).getBoolean("precompileJSPs", true);
	}

	public static boolean isPreferenceGenerateDebugJSPs(IProject project) {
		return prefs(project).getBoolean("generateDebugJSPs", false);
	}

	public static IFolder getOutputDir(IProject project, IBaseWebNature runtime) throws CoreException {
		IFolder folder = project.getFolder(prefs(project).get("outputDir", "JspTranslations"));
		if (!folder.exists())
			folder.create(true, true, null);
		return folder;
	}
}
