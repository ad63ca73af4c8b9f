package com.ibm.voicetools.engines;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Plugin log file service
 * <p>
 * Examples: 
 * <li>Log entire method when running in debug mode:
 *	<br><code>	if (Logger.isDebugging()) {}</code>
 */

public class Logger {
	/** The unique Id of the plugin */
	private static final String fPluginId = "com.ibm.voicetools.engines";

	/** The plugin's logging service */
	private static final ILog logger = Platform.getLog(Platform.getBundle(fPluginId)); 	

	/** The filter which represents the tracing location in the .options file */
	private static final String TRACEFILTER_LOCATION = "/debug/tracefilter";

	/*
	 * Possible severity values of a status objects. 
	 * These are defined in org.eclipse.core.runtime.IStatus
	 * <code>
	 * public static final int OK = 0;
	 * public static final int INFO = 0x1;
	 * public static final int WARNING = 0x02;
	 * public static final int ERROR = 0x04;
	 * public static final int CANCEL = 0x08;
	 * </code>
	 */
	public static final int OK = IStatus.OK;
	public static final int INFO = IStatus.INFO;
	public static final int WARNING = IStatus.WARNING;
	public static final int ERROR = IStatus.ERROR;

	// if exporting information when running in debug mode, only export if
	// plugin debugging is turned on
	public static final int OK_DEBUG = 200;
	public static final int INFO_DEBUG = 201;
	public static final int WARNING_DEBUG = 202;
	public static final int ERROR_DEBUG = 204;

	/** 
	 * Log an error/informational  message and/or exception to the log file
	 * 
	 * @param severity of the message
	 * @param sMessage to log with the exception
	 * @param ex to log
	 */
	protected static void _log(final int severity, String sMessage, Throwable ex) {
		
		// Debug severities are dropped unless the platform runs in debug mode.
		if ((severity == OK_DEBUG || severity == INFO_DEBUG 
			|| severity == WARNING_DEBUG || severity == ERROR_DEBUG) 
			&& !isDebugging()) {
			return;	
		}

		// OK, OK_DEBUG and any unknown severity fall through to 0, which is IStatus.OK.
		int sev=0;
		switch (severity) {
			case INFO: case INFO_DEBUG: 
				sev=IStatus.INFO;
				break;
			case WARNING: case WARNING_DEBUG: 
				sev=IStatus.WARNING;
				break;
			case ERROR: case ERROR_DEBUG: 
				sev=IStatus.ERROR;
				break;
		}

		// A null message is logged as the text "null".
		if (sMessage == null) {
			sMessage = "null";
		}

		// The severity is also used as the status code.
		IStatus status = new Status(sev, fPluginId, sev, sMessage, ex);
		logger.log(status);
	}
	
	/** 
	 * Trace exception to log file if tracing
	 * 
	 * @param sMessage to log with the exception
	 * @param ex to log
	 * @param sLocation of the tracelocation
	 */
	protected static void _trace(String sLocation, String sMessage, Throwable ex) {

		// return if not tracing or location's not specified
		if (!isTracing(sLocation)) {
			return;
		}

		if (sMessage == null) {
			sMessage = "null";
		}
		
		// Traces are always logged at OK severity.
		IStatus status = new Status(IStatus.OK, fPluginId, IStatus.OK, sMessage, ex);
		logger.log(status);
	}

	/**
	 * Check to see if the plugin is running in debug mode
	 */
	public static boolean isDebugging() {
		return Platform.inDebugMode();
	}
	
	/**
	 * Check to see if a specified location in tracing
	 * 
	 * @return true if tracing
	 * @param sLocation to check for tracing
	 */
	public static boolean isTracing(String sLocation) {
		
		if (!isDebugging()) {
			return false;
		}
		
		// The option value is a comma-separated list of locations, matched exactly after trimming.
		// sLocation must be non-null whenever this option is set.
		String filter = Platform.getDebugOption(fPluginId + TRACEFILTER_LOCATION);
		if (filter != null) {
			StringTokenizer st = new StringTokenizer(filter, ",");
			while (st.hasMoreTokens()) {
				String loc = st.nextToken().trim();
				if (sLocation.equals(loc)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Log a message to the log file
	 * 
	 * @param severity of the message
	 * @param sMessage to log
	 */
	public static void log(int severity, String sMessage) {
		
		_log(severity, sMessage, null);	
	}
		
	/**
	 * Log a message with exception information to the log file
	 * 
	 * @param severity of the message
	 * @param sMessage to log with the exception
	 * @param ex exception to log
	 */
	public static void log(int severity, String sMessage, Throwable ex) {
		_log(severity, sMessage, ex);
	}
	
	/**
	 * Report an error condition to the log file
	 * 
	 * @param sMessage to log with the exception
	 * @param ex to log
	 */
	public static void logException(String sMessage, Throwable ex) {	
		_log(ERROR, sMessage, ex);
	}

	/**
	 * Log exception to log file
	 * 
	 * @param ex to log
	 */
	public static void logException(Throwable ex) {
		
		// ex must be non-null; a null message is logged as "null".
		_log(ERROR, ex.getMessage(), ex);	
	}
	
	/** 
	 * Trace exception to log file if tracing
	 * 
	 * @param sMessage to log with the exception
	 * @param ex to log
	 * @param sLocation of the tracelocation
	 */
	public static void traceException(String sLocation, String sMessage, Throwable ex) {
		
		_trace(sLocation, sMessage, ex);
	}
	
	/** 
	 * Trace exception to log file if tracing
	 * 
	 * @param sLocation of the tracelocation
	 * @param ex to log
	 */
	public static void traceException(String sLocation, Throwable ex) {
		
		_trace(sLocation, ex.getMessage(), ex);
	}
	
	/** 
	 * Trace a message to log file if tracing
	 * 
	 * @param sMessage to log or null
	 * @param sLocation of the tracelocation
	 */
	public static void trace(String sLocation, String sMessage) {

		_trace(sLocation, sMessage, null);
	}
}
