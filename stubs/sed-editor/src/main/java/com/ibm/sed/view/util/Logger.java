/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.util;

/** Logs of the views: the editor plug-in's log. */
public class Logger extends com.ibm.sed.editor.Logger {
}
