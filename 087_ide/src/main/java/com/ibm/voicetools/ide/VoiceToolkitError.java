/*
 * Builds a task entry whose severity is always IMarker.SEVERITY_ERROR, passing the message, line
 * and location to the VoiceToolkitTask constructor.
 */
package com.ibm.voicetools.ide;

import org.eclipse.core.resources.IMarker;

/**
 * Error specialization of VoiceToolkitTask.
 */
public class VoiceToolkitError extends VoiceToolkitTask {

	public VoiceToolkitError(String message, int line, String location) {
		super(IMarker.SEVERITY_ERROR, message, line, location);
	}
}
