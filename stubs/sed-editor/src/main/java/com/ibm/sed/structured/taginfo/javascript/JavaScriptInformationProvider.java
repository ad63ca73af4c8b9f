/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.taginfo.javascript;

/** Information of script code. */
public class JavaScriptInformationProvider extends com.ibm.sed.structured.taginfo.xml.XMLInformationProvider {
}
