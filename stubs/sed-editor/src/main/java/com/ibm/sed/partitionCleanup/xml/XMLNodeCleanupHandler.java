/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionCleanup.xml;

import com.ibm.sed.model.xml.XMLNode;
import com.ibm.sed.partitionCleanup.CleanupHandler;

/** Cleanup of a plain node: the node is left as it is. */
public class XMLNodeCleanupHandler implements CleanupHandler {
	protected org.eclipse.jface.preference.IPreferenceStore cleanupPreferences;

	public XMLNode cleanup(XMLNode node) {
		return node;
	}

	public void setCleanupPreferences(org.eclipse.jface.preference.IPreferenceStore preferences) {
		cleanupPreferences = preferences;
	}
}
