package com.ibm.voicetools.ide;

import java.util.Locale;

/**
 * Told by VoiceToolkitPlugin.notifyLocale when the toolkit's locale changes.
 */
public interface LocaleListener {

	public void localeChanged(Locale locale);

}
