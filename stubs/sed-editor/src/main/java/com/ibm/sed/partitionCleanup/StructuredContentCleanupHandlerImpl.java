/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionCleanup;

import java.util.HashMap;
import java.util.Map;

/** The cleanup processors by content type. */
public class StructuredContentCleanupHandlerImpl implements StructuredContentCleanupHandler {
	private final Map processors = new HashMap();

	public void setCleanupProcessor(CleanupProcessor processor, String contentType) {
		processors.put(contentType, processor);
	}

	public CleanupProcessor getCleanupProcessor(String contentType) {
		return (CleanupProcessor) processors.get(contentType);
	}
}
