/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

/** Annotation access of the structured editors: Eclipse's default. */
public class StructuredAnnotationAccess extends org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess {
}
