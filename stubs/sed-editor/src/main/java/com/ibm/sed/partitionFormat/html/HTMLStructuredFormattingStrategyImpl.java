/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat.html;

import com.ibm.sed.model.StructuredModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.source.ISourceViewer;

/** Formatting of HTML partitions: left as they are (the stand-in has no HTML formatter). */
public class HTMLStructuredFormattingStrategyImpl implements com.ibm.sed.partitionFormat.StructuredFormattingStrategy {
	public HTMLStructuredFormattingStrategyImpl(ISourceViewer viewer) {
	}

	public void formatterStarts(String initialIndentation) {
	}

	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		return content;
	}

	public void format(StructuredModel model, int start, int end, boolean includesPrefix, String indent, int[] positions) {
	}

	public void formatterStops() {
	}

	public void setProgressMonitor(IProgressMonitor monitor) {
	}
}
