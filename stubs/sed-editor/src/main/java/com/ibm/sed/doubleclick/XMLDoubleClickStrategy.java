/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.doubleclick;

/** Double click in XML: selects the word (Eclipse's default strategy). */
public class XMLDoubleClickStrategy extends org.eclipse.jface.text.DefaultTextDoubleClickStrategy {
}
