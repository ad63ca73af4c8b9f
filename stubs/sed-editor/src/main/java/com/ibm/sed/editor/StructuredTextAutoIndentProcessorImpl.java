/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.editor;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;

/** Auto indent of the structured editors: Eclipse's line indent strategy. */
public class StructuredTextAutoIndentProcessorImpl extends DefaultIndentLineAutoEditStrategy {
	private static StructuredTextAutoIndentProcessorImpl instance;

	public static synchronized StructuredTextAutoIndentProcessorImpl getInstance() {
		if (instance == null)
			instance = new StructuredTextAutoIndentProcessorImpl();
		return instance;
	}
}
