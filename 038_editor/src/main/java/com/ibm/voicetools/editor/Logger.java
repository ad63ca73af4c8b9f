package com.ibm.voicetools.editor;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Static helpers that write to the editor plugin's platform log. The severity is an IStatus
 * severity (1 info, 2 warning, 4 error).
 */
public class Logger {

	public static void log(int severity, String message) {
		log(severity, message, null);
	}

	public static void logException(String message, Throwable throwable) {
		log(IStatus.ERROR, message, throwable);
	}

	public static void logException(Throwable throwable) {
		log(IStatus.ERROR, throwable.getMessage(), throwable);
	}

	private static void log(int severity, String message, Throwable throwable) {
		Bundle bundle = Platform.getBundle(VoicetoolsEditorPlugin.ID);
		if (bundle != null) {
			ILog log = Platform.getLog(bundle);
			log.log(new Status(severity, VoicetoolsEditorPlugin.ID, severity, String.valueOf(message), throwable));
		}
	}
}
