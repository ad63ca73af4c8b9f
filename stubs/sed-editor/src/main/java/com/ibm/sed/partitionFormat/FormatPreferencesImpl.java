/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.partitionFormat;

import org.eclipse.jface.preference.IPreferenceStore;

/** Formatting preferences read from a content type's preference store (lineWidth, indentUsingTabs, clearAllBlankLines). */
public class FormatPreferencesImpl implements FormatPreferences {
	private IPreferenceStore store;

	public void setPreferenceStore(IPreferenceStore store) {
		this.store = store;
	}

	public int getLineWidth() {
		return store == null || store.getInt("lineWidth") <= 0 ? 72 : store.getInt("lineWidth");
	}

	public String getIndent() {
		return store == null || store.getBoolean("indentUsingTabs") ? "\t" : "    ";
	}

	public boolean getClearAllBlankLines() {
		return store != null && store.getBoolean("clearAllBlankLines");
	}
}
