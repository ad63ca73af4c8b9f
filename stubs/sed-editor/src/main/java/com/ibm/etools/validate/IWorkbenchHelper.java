/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate;

import com.ibm.etools.validation.IHelper;

import org.eclipse.core.resources.IProject;

/** A validation helper of the workbench: knows the project it validates. */
public interface IWorkbenchHelper extends IHelper {
	IProject getProject();
}
