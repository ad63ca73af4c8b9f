/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionCleanup;

/** Holds the cleanup processor of each content type. */
public interface StructuredContentCleanupHandler {
	void setCleanupProcessor(CleanupProcessor processor, String contentType);

	CleanupProcessor getCleanupProcessor(String contentType);
}
