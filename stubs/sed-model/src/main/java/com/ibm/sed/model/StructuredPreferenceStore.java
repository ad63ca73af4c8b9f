/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.model;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.FontData;

/** The editor preferences of a model's content type: a view of its preference store. */
public class StructuredPreferenceStore extends org.eclipse.ui.texteditor.ChainedPreferenceStore {
	private final IPreferenceStore store;

	public StructuredPreferenceStore(IPreferenceStore store) {
		super(new IPreferenceStore[] {store});
		this.store = store;
	}

	public String getPreferenceString(String key) {
		return store.getString(key);
	}

	public IPreferenceStore getPreferenceStore() {
		return store;
	}

	public boolean getPreferenceBoolean(String key) {
		return store.getBoolean(key);
	}

	public int getPreferenceInt(String key) {
		return store.getInt(key);
	}

	public FontData getPreferenceFontData(String key) {
		return PreferenceConverter.getFontData(store, key);
	}
}
