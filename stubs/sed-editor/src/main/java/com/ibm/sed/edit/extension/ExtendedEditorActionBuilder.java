/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.edit.extension;

/** Reads the editor actions plug-ins contribute to an editor id; the host declares none. */
public class ExtendedEditorActionBuilder {
	public IExtendedContributor readActionExtensions(String editorId) {
		return null;
	}
}
