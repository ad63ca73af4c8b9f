/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.internal.ui.text;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.ISourceViewer;

/** Reconciles an XML document; keeps nothing besides the document. */
public class StructuredTextReconcilingStrategyForXML implements IReconcilingStrategy {
	protected IDocument document;

	public StructuredTextReconcilingStrategyForXML(ISourceViewer viewer) {
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
	}

	public void reconcile(IRegion partition) {
	}
}
