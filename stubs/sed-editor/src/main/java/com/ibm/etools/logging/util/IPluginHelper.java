/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.logging.util;

import java.util.Hashtable;

import org.eclipse.core.runtime.Plugin;

/** A plug-in that configures its message logger. */
public interface IPluginHelper {
	Hashtable getMsgLoggerConfig(Plugin plugin);

	void setMsgLoggerConfig(Hashtable config);
}
