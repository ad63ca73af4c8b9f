package com.ibm.voicetools.engines;

import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.registry.EngineRegistryReader;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * This class sets default values for preferences.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		
		// find engine descriptors
		EngineDescriptor[] engines = EngineRegistryReader.getEngines();
		// With no engines nothing is set. With several, the first engine without a nature wins,
		// and none is set if all have one.
		if (engines.length != 1) {
			for (int i = 0; i < engines.length; i++) {
				EngineDescriptor engine = engines[i];
				
				// discard engines that have a nature
				if (!engine.hasNature()) {
					// set default value
					EnginesPlugin.getDefault().getPreferenceStore().setDefault("engines.current", engine.getLabel());
					return;
				}
			}
		
		} else {	
			// fallback: there is only one engine - select it
			EnginesPlugin.getDefault().getPreferenceStore().setDefault("engines.current", engines[0].getLabel());
		}
	}
}
