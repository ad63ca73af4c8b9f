package com.ibm.voicetools.engines.wvs;

import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.registry.LocaleDescriptor;
import com.ibm.voicetools.engines.registry.RegistryEngineLocale;

/**
 * The local engine's locales (locale, engine locale, code page, encoding), as its engineinterface
 * extension declares them.
 */
public class WVSEngineLocale extends RegistryEngineLocale {

	public WVSEngineLocale() {
		super(EnginesPlugin.getEngineDescriptorWithId(WVSEngineWorker.class.getName()));
	}

	/**
	 * @return the locale ("ll_CC") whose engine locale is the one given, or null if none is declared
	 */
	public String getLocaleFromEngineLocale(String engineLocale) {
		LocaleDescriptor[] descriptors = EnginesPlugin.getEngineDescriptorWithId(
				WVSEngineWorker.class.getName()).getLocaleDescriptors();
		for (int i = 0; i < descriptors.length; i++)
			if (descriptors[i].getEngineLocaleId().equalsIgnoreCase(engineLocale))
				return descriptors[i].getId();
		return null;
	}
}
