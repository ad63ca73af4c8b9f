/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate;

import com.ibm.etools.validation.IFileDelta;

/** A changed file of a validation run in the workbench; getObject may carry the file and its model. */
public class WorkbenchFileDelta implements IFileDelta {
	private final String fileName;
	private final int deltaType;
	private final Object object;

	public WorkbenchFileDelta(String fileName, int deltaType, Object object) {
		this.fileName = fileName;
		this.deltaType = deltaType;
		this.object = object;
	}

	public String getFileName() {
		return fileName;
	}

	public int getDeltaType() {
		return deltaType;
	}

	/** The changed resource, when the delta holds one. */
	public org.eclipse.core.resources.IResource getResource() {
		return object instanceof org.eclipse.core.resources.IResource ? (org.eclipse.core.resources.IResource) object : null;
	}

	public Object getObject() {
		return object;
	}
}
