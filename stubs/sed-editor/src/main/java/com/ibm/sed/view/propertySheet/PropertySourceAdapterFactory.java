/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.view.propertySheet;

/** Gives nodes their property source adapter. */
public class PropertySourceAdapterFactory extends com.ibm.sed.taginfo.XMLHoverHelpAdapterFactory {
	public PropertySourceAdapterFactory(Object adapterKey, boolean registerAdapters) {
		super(adapterKey, registerAdapters);
	}
}
