/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.structured.contentassist.javascript;

/** Content assist of script partitions. */
public class JavaScriptContentAssistProcessor extends com.ibm.sed.contentassist.html.javascript.JavaScriptCompletionAssistAdapter {
}
