package com.ibm.voicetools.engines.wvs;

import com.ibm.voicetools.engines.EngineLocaleListener;

import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The local speech engine's plug-in: it keeps the engine's locale listeners and asks the engine
 * which languages are installed.
 */
public class WVSEnginesPlugin extends AbstractUIPlugin {

	public static final String ID = "com.ibm.voicetools.engines.wvs";

	private static WVSEnginesPlugin plugin;
	private static ArrayList localeListeners = new ArrayList();

	public WVSEnginesPlugin() {
		super();
		plugin = this;
	}

	public static WVSEnginesPlugin getDefault() {
		return plugin;
	}

	public static void addLocaleListener(EngineLocaleListener listener) {
		localeListeners.add(listener);
	}

	public static void removeLocaleListener(EngineLocaleListener listener) {
		localeListeners.remove(listener);
	}

	/**
	 * Tells every listener that the engine now works in the given locale ("ll_CC").
	 */
	public static void notifyLocale(String locale) {
		Locale newLocale = new Locale(locale.substring(0, 2), locale.substring(3, 5));
		Object[] listeners = localeListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((EngineLocaleListener) listeners[i]).localeChanged(newLocale);
	}

	/**
	 * The engine locales ("ll_CC") of the languages installed in the engine (smapi).
	 */
	public static native String[] queryLanguageList();

	/**
	 * The locales of the installed languages that this plug-in declares (engineinterface locales).
	 */
	public static Locale[] queryLocaleList() {
		String[] languages = queryLanguageList();
		WVSEngineLocale engineLocale = new WVSEngineLocale();
		ArrayList locales = new ArrayList();
		for (int i = 0; i < languages.length; i++) {
			String id = engineLocale.getLocaleFromEngineLocale(languages[i]);
			if (id != null)
				locales.add(new Locale(id.substring(0, 2), id.substring(3)));
		}
		return (Locale[]) locales.toArray(new Locale[locales.size()]);
	}
}
