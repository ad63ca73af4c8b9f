/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.internal.ui.text;

import com.ibm.sed.model.AbstractAdapterFactory;
import com.ibm.sed.model.Adapter;
import com.ibm.sed.model.Notifier;

/** Gives nodes the adapter the reconciler reads; the stand-in reconciles the text only. */
public class ReconcilerAdapterFactoryForXML extends AbstractAdapterFactory {
	protected Adapter createAdapter(Notifier target) {
		return null;
	}
}
