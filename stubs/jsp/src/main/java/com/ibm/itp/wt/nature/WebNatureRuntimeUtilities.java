/*
 * Stand-in for the host IDE's web project tools (com.ibm.itp.wt.nature), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.itp.wt.nature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/** Finds the web nature of a project: null for a project that is no web project. */
public class WebNatureRuntimeUtilities {
	public static IBaseWebNature getRuntime(IProject project) {
		try {
			if (project.isAccessible() && project.hasNature(WebNature.ID))
				return (IBaseWebNature) project.getNature(WebNature.ID);
		} catch (CoreException e) {
		}
		return null;
	}
}
