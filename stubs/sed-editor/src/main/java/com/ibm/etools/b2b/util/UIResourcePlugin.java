/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.b2b.util;

/** A plug-in whose strings are read by key. */
public interface UIResourcePlugin {
	String getString(String key);
}
