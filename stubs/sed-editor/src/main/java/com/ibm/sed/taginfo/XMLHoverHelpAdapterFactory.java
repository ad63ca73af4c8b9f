/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.taginfo;

import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;

/** Gives XML nodes their hover help adapter; the stand-in has none to give. */
public class XMLHoverHelpAdapterFactory extends AbstractAdapterFactory {
	public XMLHoverHelpAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}

	protected Adapter createAdapter(Notifier target) {
		return null;
	}
}
