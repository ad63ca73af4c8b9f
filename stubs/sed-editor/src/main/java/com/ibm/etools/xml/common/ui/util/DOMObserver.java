/*
 * Stand-in for the host IDE's XML tools and validation API (com.ibm.etools), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.etools.xml.common.ui.util;

import com.ibm.sed.model.StructuredModel;

/** Watches a model's document so its grammar is loaded again when the DOCTYPE changes. */
public class DOMObserver {
	private final StructuredModel model;

	public DOMObserver(Object model) {
		this.model = model instanceof StructuredModel ? (StructuredModel) model : null;
	}

	public void init() {
	}

	public void setGrammarInferenceEnabled(boolean enabled) {
	}
}
