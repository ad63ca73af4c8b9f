/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.tree;

/** Gives HTML nodes their outline adapter. */
public class JFaceNodeAdapterFactoryForHTML extends JFaceNodeAdapterFactory {
	public JFaceNodeAdapterFactoryForHTML(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
