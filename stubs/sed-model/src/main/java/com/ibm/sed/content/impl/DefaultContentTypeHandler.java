/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.content.impl;

/** Marks the handler that serves when no other fits. */
public interface DefaultContentTypeHandler {
}
