/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.html.javascript;

/** Content assist inside script blocks: the stand-in has no script engine, so it proposes XML only. */
public class JavaScriptCompletionAssistAdapter extends com.ibm.sed.contentassist.xml.XMLContentAssistAdapter {
}
