/*
 * Stand-in for the host IDE's web project tools (com.ibm.itp.wt.nature), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.itp.wt.nature;

import org.eclipse.core.resources.IProject;

/** Finds the web nature of a project: the web project tools are not installed, so there is none. */
public class WebNatureRuntimeUtilities {
	public static IBaseWebNature getRuntime(IProject project) {
		return null;
	}
}
