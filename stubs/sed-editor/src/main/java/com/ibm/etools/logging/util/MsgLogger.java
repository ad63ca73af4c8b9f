/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.logging.util;

/** The message logger of a plug-in. */
public class MsgLogger extends AbstractMessageLogger {
	private static final AbstractMessageLoggerFactory factory = new AbstractMessageLoggerFactory();

	MsgLogger(String name) {
		super(name);
	}

	public static AbstractMessageLoggerFactory getFactory() {
		return factory;
	}
}
