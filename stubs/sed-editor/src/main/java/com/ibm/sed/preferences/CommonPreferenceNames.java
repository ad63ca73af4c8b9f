/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences;

/** Names and values shared by the editors' preferences. */
public interface CommonPreferenceNames {
	String LF = "LF";
	String CR = "CR";
	String CRLF = "CRLF";
	String NO_TRANSLATION = "No translation";
}
