package com.ibm.voicetools.ide;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plug-in class to be used in the desktop.
 */
public class VoiceToolkitPlugin extends AbstractUIPlugin {

	public static final String ID = "com.ibm.voicetools.ide"; //$NON-NLS-1$
	public static final String IDE_DOC_PLUGIN_ID = "com.ibm.voicetools.ide.doc"; //$NON-NLS-1$
	/**
	 * The trailing dot lets a help context name be appended directly.
	 */
	public static final String IDE_PREFIX = IDE_DOC_PLUGIN_ID + "."; //$NON-NLS-1$
	public static final String WORKBENCH_DOC_PLUGIN_ID = "com.ibm.voicetools.workbench.doc"; //$NON-NLS-1$
	public static final String WORKBENCH_PREFIX = WORKBENCH_DOC_PLUGIN_ID + "."; //$NON-NLS-1$
	// The resource bundle
	private static ResourceBundle fgResourceBundle = null;
	// The shared instance
	private static VoiceToolkitPlugin fgVoiceToolkitPlugin;

	public static boolean DEBUG = false;
	private static char PREFERENCE_PAGE_CATEGORY_SEPARATOR = '/';
	public static VoiceToolkit toolkitObject;
	private static ArrayList localeListeners = new ArrayList();
	private static VoiceToolkitLocale voiceToolkitLocale = null; 

	/**
	 * The constructor.
	 */
	public VoiceToolkitPlugin(IPluginDescriptor descriptor) {
		// The shared instance is set before anything else so getDefault works during the steps
		// below. The bundle is loaded before getVoiceToolkitLocale, which is built from it.
		super(descriptor);
		fgVoiceToolkitPlugin = this;
		toolkitObject = new VoiceToolkit();
		createDirectories();
		fgResourceBundle = getResourceBundle();
		try {
			IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			// Refreshes the whole workspace from disk. Any exception is ignored so plugin start-up
			// continues.
			myWorkspaceRoot.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (Exception e) {
		}
		voiceToolkitLocale = getVoiceToolkitLocale();
	}

	/**
	 * Adds a locale listener to the list of locale listeners.
	 * 
	 * @param listener the locale listener to add to the list.
	 */
	public static void addLocaleListener(LocaleListener listener) {
		// Duplicates are not checked. A listener added twice is notified twice and must be removed
		// twice.
		localeListeners.add(listener);
	}

	/**
	 * Creates the logs directory and sets up the log file
	 */
	public void createDirectories() {

		String vttdirectory = VoiceToolkit.getToolkitDir();

		if (vttdirectory != null && !vttdirectory.equals("")) {
			try {
				// Paths use backslash separators, so the logs folder is laid out for Windows.
				File v = new File(vttdirectory + "\\logs");

				if (!(v.exists()))
					v.mkdir();

				// Any vtl.log left from an earlier session is deleted at start-up.
				File logfile = new File(vttdirectory + "\\logs\\vtl.log");

				if (logfile.exists()) {
					logfile.delete();
				}

			} catch (Exception e) {
				Log.log(this, "createDirectories(): " + e);
			}
		}
	}

	/**
	 * Fills {n} placeholders in the looked-up string. "Error: {0}" with args ["x"] gives "Error:
	 * x".
	 */
	public static String format(String key, Object[] args) {
		return MessageFormat.format(getResourceString(key), args);
	}

	public String getCurrentEncoding() {
		return getVoiceToolkitLocale().getEncodingFromLocale(getCurrentLocale());
	}
	public String getCurrentEngineLocale() {
		return getVoiceToolkitLocale().getEngineLocaleFromLocale(getCurrentLocale());
	}

	/**
	 * Returns the code representing the current locale being used by the plugin.
	 * 
	 * @return the code representing the current locale used by the plugin.
	 */
	public String getCurrentLocale() {
		IPreferenceStore store = getPreferenceStore();
		if (store != null) {
			// The default for this key is set in initializeDefaultPreferences.
			String locale = store.getString("DEFAULT_LOCALE");
			if(locale==null)
				return getVoiceToolkitLocale().getDefaultLocale();
			else
				return locale;
		}
		return getVoiceToolkitLocale().getDefaultLocale();
	}

	/**
	 * Returns the shared instance.
	 */
	public static VoiceToolkitPlugin getDefault() {
		return fgVoiceToolkitPlugin;
	}

	/**
	 * Returns the locale indicator (e.g.) "en_US" based on the operating system
	 * locale or to a predetermined default locale.
	 * 
	 * Determines the locale based on what locales are installed with the toolkit.
	 * 
	 * The rules for determining the locale are that the "user.language" or the
	 * "user" locale is used if it can be found in the list of locales supported by
	 * the toolkit.
	 * 
	 * @return the default locale string to be used (e.g.) "en_US"
	 */
	private String getDefaultLocale() {
		String[] recoenginesupportstrings = { "" };
		String osRecoEngineLocales = "";
		String pres = getVoiceToolkitLocale().getSupportedLanguageString();
		String tempLocale = "";
		String aloc = "";
		StringTokenizer st = new StringTokenizer(osRecoEngineLocales, ",");
		int numDefaultRecoLocales = st.countTokens();
		String userLocale =
			System.getProperty("user.language", "") + "_" + System.getProperty("user.country", System.getProperty("user.region", ""));
		// indexOf matches anywhere in a comma-separated list, so "en_US" is found in
		// "fr_FR,en_US".
		if (osRecoEngineLocales.indexOf(userLocale) != -1) {
			aloc = userLocale;
		} else {
			if (numDefaultRecoLocales == 0) {
				if (pres.indexOf(userLocale) != -1) {
					aloc = userLocale;
				} else {
					aloc = getVoiceToolkitLocale().getDefaultLocale();
				}
			}
			else if (numDefaultRecoLocales > 0) {
				tempLocale = st.nextToken();
				aloc = tempLocale;
			}
			else {
				aloc = getVoiceToolkitLocale().getDefaultLocale();
			}
		}
		// Only a five-character value such as "en_US" is kept. Anything else falls back to the
		// toolkit default.
		if ((aloc == null) || (aloc.equals("")) || (aloc.length() != 5))
			aloc = getVoiceToolkitLocale().getDefaultLocale();

		return aloc;
	}
	/**
	 * Returns the default recognition engine locale indicator (e.g.) "en_US" for
	 * the given toolkit locale.
	 *
	 * @param vtLocale the locale string being used by the toolkit.
	 *  
	 * @return the default recognition engine locale string to be used (e.g.) "en_US"
	 */
	public static String getDefaultRecoLocale(String vtLocale) {
		String pres = getVoiceToolkitLocale().getEngineLocaleFromLocale(vtLocale);
		return pres;
	}
	/**
	 * Returns the resource bundle.
	 */
	public static ResourceBundle getResourceBundle() {
		// Loaded lazily. A missing bundle leaves the field null, so loading is tried again on the
		// next call.
		if (fgResourceBundle == null) {
			try {
				fgResourceBundle = ResourceBundle.getBundle(ResourceBundleName);
			} catch (MissingResourceException x) {
				fgResourceBundle = null;
			}
		}
		return fgResourceBundle;
	}
	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString(String key) {
		// A missing key returns the key itself. When no bundle is loaded, the NullPointerException
		// path returns "!NewProject.title!" for the key NewProject.title.
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		} catch (NullPointerException e) {
			return "!" + key + "!";
		}
	}
	public static String ResourceBundleName = "com.ibm.voicetools.ide.VoiceToolkitPluginResources";
	/**
	 * Returns an instance of a VoiceToolkitLocale object.
	 * 
	 * @return a VoiceToolkitLocale object.
	 */
	public static VoiceToolkitLocale getVoiceToolkitLocale() {
		// Created once and cached. It receives whatever getResourceBundle returns, which may be
		// null.
		if (voiceToolkitLocale == null)
			voiceToolkitLocale = new VoiceToolkitLocale(getResourceBundle());
		return voiceToolkitLocale;
	}
	/**
	 * Initializes default preferences for this plugin.
	 * 
	 * @param store the preference store to initialize with the default preferences.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		super.initializeDefaultPreferences(store);
		// The engine locale default is derived from the toolkit locale default, so it must be
		// computed second.
		String aloc = getDefaultLocale();
		String eloc = getDefaultRecoLocale(aloc);
		store.setDefault("DEFAULT_LOCALE", aloc);
		store.setDefault("RECOENGINE_LOCALE", eloc);
		store.setDefault("AIX_BUILD", true);
		store.setDefault("CONFIRM_UNKNOWN", true);

	}
	/**
	 * Determines if the locale matches the given language.
	 * 
	 * It uses the language specifier of the java.util.Locale object to determine if
	 * the language specifier matches the expected language specifier.
	 * 
	 * @param locale the locale to test if it matches.
	 * @param language the language specifier to match to the given locale.
	 * 
	 * @return true if the locale matches the given language; false otherwise.
	 */
	public static boolean isLanguage(Locale locale, String language) {
		// The Locale constructor lower-cases the language, so "FR" matches a French locale.
		Locale testLocale = new Locale(language, "", "");
		return (locale.getLanguage().equals(testLocale.getLanguage()));
	}
	/**
	 * Determines if the locale matches the given language and country specifiers.
	 * 
	 * It uses the language and country specifiers of the java.util.Locale object
	 * 
	 * @param locale the locale object to match with the given language
	 * @param language the language specifier of the locale
	 * @param country the country specifier of the locale
	 * @param defaultCountry specifies the default country specifier to be used if the given 
	 * 						country specifier is an empty string.
	 * 
	 * @return true if the current locale matches the given language and country specifiers
	 * 			or the defaultCountry is set to true and the country specifier is an empty string.
	 * 			Otherwise, false is returned if only the language specifier matches.
	 */
	public static boolean isLocale(Locale locale, String language, String country, boolean defaultCountry) {
		// The language must match. If the locale has a country it must match too; if it has none,
		// the result is defaultCountry. So plain "zh" counts as Chinese but not Cantonese.
		boolean testresult = false;

		Locale testLocale = new Locale(language, country, "");
		if (locale.getLanguage().equals(testLocale.getLanguage())) {
			// Check for the country code
			if (locale.getCountry().length() > 0) {
				if (locale.getCountry().equals(testLocale.getCountry()))
					testresult = true;
			} else if (defaultCountry) {
				// Default to true, use specified country code per language 
				testresult = true;
			}
		}
		return testresult;
	}
	/**
	 * Determines if the current locale matches the asian pacific locales:
	 * ie. Cantonese, Chinese, Japanese
	 * 
	 * @param locale the locale to test
	 * @return true if the locale is one of the asian pacific locales
	 */
	public static boolean isLocaleAP(Locale locale) {
		return (isLocaleJapanese(locale) || isLocaleChinese(locale) || isLocaleCantonese(locale));
	}
	public static boolean isLocaleCantonese(Locale locale) {
		return isLocale(locale, "zh", "HK", false);
	}
	public static boolean isLocaleChinese(Locale locale) {
		return isLocale(locale, "zh", "CN", true);
	}
	public static boolean isLocaleFrench(Locale locale) {
		return isLanguage(locale, "fr");
	}
	public static boolean isLocaleJapanese(Locale locale) {
		return isLanguage(locale, "ja");
	}
	/**
	 * Receives notice that the locale has changed for the toolkit.
	 * 
	 * Notifies all locale listeners that the locale has been changed.
	 * Displays a warning dialog notifying the user of the locale change.
	 * 
	 * @param value the string representing the new locale.
	 */
	public static void notifyLocale(String value) {
		// Notify all locale listeners that the locale has changed 
		int numlisteners = localeListeners.size();
		// value must have the "ll_CC" form with at least five characters. "fr_FR" gives
		// Locale("fr","FR"), while a shorter string throws StringIndexOutOfBoundsException.
		// Listeners are called in the order they were added.
		if (numlisteners > 0) {
			for (int i = 0; i < numlisteners; i++) {
				((LocaleListener) localeListeners.get(i)).localeChanged(new Locale(value.substring(0, 2), value.substring(3, 5)));
			}
		}

		// The warning is shown even when no listeners are registered, with no parent shell.
		MessageDialog.openWarning(null, VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.localeChangeTitle"), VoiceToolkitPlugin.getResourceString("VoiceToolkitPreferencePage.localeChangeMessage"));

	}
	/**
	 * Removes a locale listener from the list of locale listeners.
	 * 
	 * @param listener the locale listener to remove from the list.
	 */
	public static void removeLocaleListener(LocaleListener listener) {
		// Removes only the first occurrence of the listener.
		int index = localeListeners.indexOf(listener);
		if (index != -1)
			localeListeners.remove(index);
	}
}
