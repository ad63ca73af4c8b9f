/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

/** Hover of the annotations in the ruler: Eclipse's default. */
public class StructuredTextAnnotationHover extends org.eclipse.jface.text.source.DefaultAnnotationHover {
}
