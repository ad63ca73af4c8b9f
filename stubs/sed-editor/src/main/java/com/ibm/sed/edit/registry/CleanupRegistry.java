/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.registry;

/** The cleanup processors of the content types. */
public interface CleanupRegistry {
	Object getCleanupProcessor(String contentTypeId);
}
