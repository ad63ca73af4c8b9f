/*
 * Stand-in for the host IDE's older structured editor API (com.ibm.sed), which cannot be had:
 * only the members the toolkit calls; see README, "Stand-ins".
 */
package com.ibm.sed.preferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The editor preferences of each content type (encoding, end of line, formatting ...): one instance
 * scope preference node a content type id.
 */
public class CommonPreferencesPlugin {
	private static final String[] FORMATTING_PREFERENCES = {"lineWidth", "splitLines", "splitLinesUsingEditorsWidth", "splitMultiAttrs", "indentUsingTabs", "clearAllBlankLines", "formattingSupported"};
	private static CommonPreferencesPlugin instance;
	private final Map stores = new HashMap();

	public static synchronized CommonPreferencesPlugin getDefault() {
		if (instance == null)
			instance = new CommonPreferencesPlugin();
		return instance;
	}

	public static boolean isFormattingPreference(String key) {
		for (int i = 0; i < FORMATTING_PREFERENCES.length; i++) {
			if (FORMATTING_PREFERENCES[i].equals(key))
				return true;
		}
		return false;
	}

	public synchronized IPreferenceStore createPreferenceStore(String contentTypeId) {
		IPreferenceStore store = (IPreferenceStore) stores.get(contentTypeId);
		if (store == null) {
			store = new ScopedPreferenceStore(InstanceScope.INSTANCE, contentTypeId);
			stores.put(contentTypeId, store);
		}
		return store;
	}

	public IPreferenceStore getPreferenceStore(String contentTypeId) {
		return createPreferenceStore(contentTypeId);
	}

	public void savePreferenceStore(String contentTypeId) {
		try {
			((ScopedPreferenceStore) createPreferenceStore(contentTypeId)).save();
		} catch (IOException e) {
			com.ibm.sed.editor.Logger.log(e);
		}
	}
}
