/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.xml;

/** An XML content assist adapter whose proposals depend on content that changes (JSP pages). */
public abstract class AbstractDynamicContentAssistAdapter extends XMLContentAssistAdapter {
}
