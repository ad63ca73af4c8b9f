/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences;

/** The content type ids the editors keep preferences for. */
public interface ContentTypeIds {
	String XML = "com.ibm.sed.manage.XML";
	String JSP = "com.ibm.sed.manage.JSP";
}
