/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.logging.util;

import java.util.Hashtable;

import org.eclipse.core.runtime.Plugin;

/** Names and configures the message logger of a plug-in. */
public class PluginHelperImpl {
	public static String getMsgLoggerName(Plugin plugin) {
		return plugin.getBundle().getSymbolicName();
	}

	public Hashtable getMsgLoggerConfig(Plugin plugin) {
		Hashtable config = new Hashtable();
		config.put("name", getMsgLoggerName(plugin));
		return config;
	}
}
