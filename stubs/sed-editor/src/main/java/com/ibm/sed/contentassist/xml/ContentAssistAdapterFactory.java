/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.contentassist.xml;

import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;

/** Gives the nodes of a document their XML content assist adapter. */
public class ContentAssistAdapterFactory extends AbstractAdapterFactory {
	public ContentAssistAdapterFactory() {
		super(com.ibm.sed.edit.adapters.ContentAssistAdapter.class, true);
	}

	public ContentAssistAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}

	protected Adapter createAdapter(Notifier target) {
		return new XMLContentAssistAdapter();
	}
}
