/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.validate;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/** Settings of validation: how many messages a project may take. */
public class ValidatorManager {
	public static final int DEFAULT_MAX_MESSAGES = 500;
	private static final ValidatorManager manager = new ValidatorManager();

	public static ValidatorManager getManager() {
		return manager;
	}

	public int getMaximumMessagesAllowed(IProject project) {
		return DEFAULT_MAX_MESSAGES;
	}

	public boolean isMessageLimitExceeded(IResource resource) {
		try {
			IMarker[] markers = resource.getProject().findMarkers(com.ibm.etools.validate.xml.ValidateAction.MARKER_TYPE, true, IResource.DEPTH_INFINITE);
			return markers.length >= getMaximumMessagesAllowed(resource.getProject());
		} catch (CoreException e) {
			return false;
		}
	}

	public boolean isApplicableTo(String validatorId, IResource resource) {
		return resource.getType() == IResource.FILE;
	}
}
