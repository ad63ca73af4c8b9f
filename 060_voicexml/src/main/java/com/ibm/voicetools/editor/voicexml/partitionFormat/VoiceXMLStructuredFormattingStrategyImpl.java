package com.ibm.voicetools.editor.voicexml.partitionFormat;

import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.partitionFormat.FormatProcessor;
import com.ibm.sed.partitionFormat.StructuredFormattingStrategy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Formatting strategy that formats VoiceXML models.
 */
public class VoiceXMLStructuredFormattingStrategyImpl implements
		StructuredFormattingStrategy {
	/** The viewer this strategy was created for */
	private ISourceViewer fViewer;
	private String fInitialIndentation;
	protected IProgressMonitor fProgressMonitor = null;

	/**
	 * Creates a new strategy.
	 * 
	 * @param viewer
	 *            the source viewer this strategy is used with
	 */
	public VoiceXMLStructuredFormattingStrategyImpl(ISourceViewer viewer) {
		super();
		fViewer = viewer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IFormattingStrategy#formatterStarts(String)
	 */
	public void formatterStarts(String initialIndentation) {
		// Stored for the current formatting run.
		fInitialIndentation = initialIndentation;
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see StructuredFormattingStrategy#format(String, boolean,
	 *      String, int[])
	 */
	public String format(String content, boolean isLineStart, String indent,
			int[] positions) {
		// The string form returns the content unchanged; only the model form below changes text.
		return content;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see StructuredFormattingStrategy#format(StructuredModel,
	 *      int, int, boolean, String, int[])
	 */
	public void format(StructuredModel model, int start, int end,
			boolean includesPrefix, String indent, int[] positions) {
		// A new processor is built on every call, so no formatting state carries over between
		// calls.
		FormatProcessor formatter = new VoiceXMLFormatProcessorImpl();
		// Passes whatever monitor was last set, which is null if setProgressMonitor was never
		// called.
		formatter.setProgressMonitor(fProgressMonitor);
		// Only the start and end range reaches the processor; includesPrefix, indent and positions
		// are not passed on.
		formatter.formatModel(model, start, end);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see IFormattingStrategy#formatterStops()
	 */
	public void formatterStops() {
	}

	/* (non-Javadoc)
	 * @see com.ibm.sed.partitionFormat.StructuredFormattingStrategy#setProgressMonitor(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void setProgressMonitor(IProgressMonitor pm) {
		fProgressMonitor = pm;
	}

}
