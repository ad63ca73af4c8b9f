/*
 * Sets the default for the perspective-on-open preference to "ask" in the plugin's preference
 * store, used when no value is stored.
 */
package com.ibm.voicetools.analysis;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class LogAnalyzerPreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		Wvs51Plugin.getDefault().getPreferenceStore()
			.setDefault(ILogAnalyzerConstants.PS_OPEN_PERSPECTIVE_ON_WTA_FILE_OPEN,
						ILogAnalyzerConstants.PSVALUE_ASK);
	}
}
