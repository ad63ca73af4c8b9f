/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import com.ibm.sed.model.StructuredModel;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.formatter.IFormattingStrategy;

/** Formats a region of a model with the structured strategy of the partition at its start. */
public class StructuredContentFormatterImpl implements StructuredContentFormatter {
	private final Map strategies = new HashMap();
	private StructuredModel model;
	private IProgressMonitor monitor;

	public void enablePartitionAwareFormatting(boolean enable) {
	}

	public void setFormattingStrategy(IFormattingStrategy strategy, String contentType) {
		strategies.put(contentType, strategy);
	}

	public IFormattingStrategy getFormattingStrategy(String contentType) {
		return (IFormattingStrategy) strategies.get(contentType);
	}

	public void setModel(StructuredModel model) {
		this.model = model;
	}

	public void setProgressMonitor(IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public void format(IDocument document, IRegion region) {
		try {
			IFormattingStrategy strategy = getFormattingStrategy(document.getContentType(region.getOffset()));
			if (strategy instanceof StructuredFormattingStrategy && model != null) {
				((StructuredFormattingStrategy) strategy).setProgressMonitor(monitor);
				((StructuredFormattingStrategy) strategy).format(model, region.getOffset(), region.getOffset() + region.getLength(), false, "", null);
			}
		} catch (org.eclipse.jface.text.BadLocationException e) {
			com.ibm.sed.editor.Logger.log(e);
		}
	}
}
