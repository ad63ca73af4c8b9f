/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** Logs to the platform log of the editor plug-in. */
public class Logger {
	private static final String PLUGIN_ID = "com.ibm.sed.editor";

	private static void write(int severity, String message, Throwable e) {
		ILog log = Platform.getLog(Platform.getBundle(PLUGIN_ID));
		log.log(new Status(severity, PLUGIN_ID, 0, message == null ? String.valueOf(e) : message, e));
	}

	public static void log(Throwable e) {
		write(IStatus.ERROR, null, e);
	}

	public static void log(String message, Throwable e) {
		write(IStatus.ERROR, message, e);
	}

	public static void logException(Throwable e) {
		write(IStatus.ERROR, null, e);
	}

	public static void logError(String message) {
		write(IStatus.ERROR, message, null);
	}

	public static void logWarning(String message) {
		write(IStatus.WARNING, message, null);
	}

	public static void traceFine(String category, String message) {
	}

	public static void traceFinest(String category, String message) {
	}
}
