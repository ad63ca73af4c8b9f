/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/** The viewer configuration of a structured editor: Eclipse's text configuration. */
public class StructuredTextViewerConfiguration extends TextSourceViewerConfiguration {
	public StructuredTextViewerConfiguration() {
		super();
	}

	public void unConfigure(org.eclipse.jface.text.source.ISourceViewer viewer) {
	}

	public void configureOn(org.eclipse.core.resources.IResource resource) {
		updateForResource();
	}

	/** Lets the configuration follow the resource it was configured on. */
	protected void updateForResource() {
	}

	public com.ibm.sed.structured.style.IHighlighter getHighlighter(org.eclipse.jface.text.source.ISourceViewer viewer) {
		return null;
	}

	public com.ibm.sed.partitionCleanup.StructuredContentCleanupHandler getContentCleanupHandler(org.eclipse.jface.text.source.ISourceViewer viewer) {
		return null;
	}
}
