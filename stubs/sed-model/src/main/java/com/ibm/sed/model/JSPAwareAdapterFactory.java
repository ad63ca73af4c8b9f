/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

/** An adapter factory that also serves the embedded content of JSP pages. */
public interface JSPAwareAdapterFactory extends AdapterFactory {
	void initializeWith(Object embeddedContentType);
}
