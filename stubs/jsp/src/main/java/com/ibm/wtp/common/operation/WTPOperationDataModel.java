/*
 * Stand-in for the host IDE's web tools operation framework (com.ibm.wtp.common.operation), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.wtp.common.operation;

import org.eclipse.core.resources.IProject;

/** The data of an operation: the project it works on. */
public class WTPOperationDataModel {
	private final IProject targetProject;

	public WTPOperationDataModel(IProject targetProject) {
		this.targetProject = targetProject;
	}

	public IProject getTargetProject() {
		return targetProject;
	}
}
