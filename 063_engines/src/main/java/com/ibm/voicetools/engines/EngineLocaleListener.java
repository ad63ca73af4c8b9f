package com.ibm.voicetools.engines;

import java.util.EventListener;
import java.util.Locale;

/**
 * This listener is how any class who is interested in locale changes will get them.
 */
public interface EngineLocaleListener extends EventListener {

/**
 * This callback is called to the application when an engine changes locale.
 */
public abstract void localeChanged(Locale newLocale);
}
