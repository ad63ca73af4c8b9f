/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionCleanup;

import com.ibm.sed.model.xml.XMLNode;

/** Cleans up one node. */
public interface CleanupHandler {
	XMLNode cleanup(XMLNode node);

	void setCleanupPreferences(org.eclipse.jface.preference.IPreferenceStore preferences);
}
