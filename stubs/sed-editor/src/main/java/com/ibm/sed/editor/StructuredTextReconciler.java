/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.Reconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorPart;

/** Reconciler of a structured editor: Eclipse's reconciler with one strategy. */
public class StructuredTextReconciler extends Reconciler {
	private boolean installed;
	private IEditorPart editor;

	public StructuredTextReconciler(boolean validationEnabled) {
		super();
	}

	public void setStrategy(IReconcilingStrategy strategy) {
		setReconcilingStrategy(strategy, org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE);
	}

	public void setEditor(IEditorPart editor) {
		this.editor = editor;
	}

	public void install(org.eclipse.jface.text.ITextViewer viewer) {
		super.install(viewer);
		installed = true;
	}

	public void uninstall() {
		super.uninstall();
		installed = false;
	}

	public boolean isInstalled() {
		return installed;
	}
}
