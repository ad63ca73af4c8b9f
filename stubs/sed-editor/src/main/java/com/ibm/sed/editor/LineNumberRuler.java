/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

/** The line number ruler of a structured editor: Eclipse's. */
public class LineNumberRuler extends org.eclipse.jface.text.source.LineNumberRulerColumn {
}
