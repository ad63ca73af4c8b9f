/*
 * Creates loggers: every call returns a new LoggerObj, and the class name, bundle and locale are
 * not used.
 */
package com.ibm.voice.server.common.log;

import com.ibm.voice.server.pt.ILogger;

public class LogFactory {
	public static ILogger createLogger(String className, String bundleName,
			String locale) {
		return new LoggerObj();

	}
}
