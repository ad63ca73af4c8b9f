/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.style;

import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;

/** Base of the line style providers: keeps the model and the highlighter that asks. */
public abstract class AbstractLineStyleProvider {
	private StructuredModel model;
	private Object highlighter;

	public void init(StructuredModel model, Object highlighter) {
		this.model = model;
		this.highlighter = highlighter;
	}

	public StructuredModel getModel() {
		return model;
	}

	public Object getHighlighter() {
		return highlighter;
	}

	public boolean isAdapterForType(Object type) {
		return type == com.ibm.sed.edit.adapters.LineStyleProvider.class;
	}

	public void notifyChanged(Notifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
	}

	public void release() {
		model = null;
		highlighter = null;
	}
}
