/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.logging.util;

import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/** A message logger of one plug-in: writes to that plug-in's platform log. */
public abstract class AbstractMessageLogger {
	protected final String name;
	protected Hashtable config = new Hashtable();

	protected AbstractMessageLogger(String name) {
		this.name = name;
	}

	public void setMsgLoggerConfig(Hashtable config) {
		this.config = config;
	}

	public void write(String message) {
		Platform.getLog(Platform.getBundle("com.ibm.sed.editor")).log(new Status(IStatus.INFO, name, message));
	}

	public void write(Throwable e) {
		Platform.getLog(Platform.getBundle("com.ibm.sed.editor")).log(new Status(IStatus.ERROR, name, String.valueOf(e), e));
	}
}
