/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.registry;

import java.util.HashMap;
import java.util.Map;

/** The cleanup processors registered by content type id. */
public class CleanupRegistryImpl implements CleanupRegistry {
	private static CleanupRegistryImpl instance;
	private final Map processors = new HashMap();

	public static synchronized CleanupRegistry getInstance() {
		if (instance == null)
			instance = new CleanupRegistryImpl();
		return instance;
	}

	public void setCleanupProcessor(String contentTypeId, Object processor) {
		processors.put(contentTypeId, processor);
	}

	public Object getCleanupProcessor(String contentTypeId) {
		return processors.get(contentTypeId);
	}
}
