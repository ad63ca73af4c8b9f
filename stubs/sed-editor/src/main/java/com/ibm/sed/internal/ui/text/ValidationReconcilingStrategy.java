/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.internal.ui.text;

import org.eclipse.jface.text.source.ISourceViewer;

/** Reconciles an XML document with validation. */
public class ValidationReconcilingStrategy extends StructuredTextReconcilingStrategyForXML {
	public ValidationReconcilingStrategy(ISourceViewer viewer) {
		super(viewer);
	}
}
