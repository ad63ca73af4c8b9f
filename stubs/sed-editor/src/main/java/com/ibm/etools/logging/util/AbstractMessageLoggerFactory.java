/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.logging.util;

import java.util.HashMap;
import java.util.Map;

/** Hands out one message logger a name. */
public class AbstractMessageLoggerFactory {
	private final Map loggers = new HashMap();

	public synchronized AbstractMessageLogger getLogger(String name, IPluginHelper helper) {
		MsgLogger logger = (MsgLogger) loggers.get(name);
		if (logger == null) {
			logger = new MsgLogger(name);
			loggers.put(name, logger);
		}
		return logger;
	}
}
