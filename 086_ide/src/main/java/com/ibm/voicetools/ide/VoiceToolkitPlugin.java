package com.ibm.voicetools.ide;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class VoiceToolkitPlugin extends AbstractUIPlugin 
{

	public static final String ID = "com.ibm.voicetools.ide"; //$NON-NLS-1$

	public static final String IDE_DOC_PLUGIN_ID = "com.ibm.voicetools.ide.doc"; //$NON-NLS-1$
	public static final String IDE_PREFIX = "com.ibm.voicetools.ide.doc."; //$NON-NLS-1$
	public static final String WORKBENCH_DOC_PLUGIN_ID = "com.ibm.voicetools.workbench.doc"; //$NON-NLS-1$
	public static final String WORKBENCH_PREFIX = "com.ibm.voicetools.workbench.doc."; //$NON-NLS-1$
	

	
	//The shared instance.
	private static VoiceToolkitPlugin fgVoiceToolkitPlugin;
	private static ResourceBundle fgResourceBundle = null;
	
	static public boolean DEBUG = false;
	
	private static char PREFERENCE_PAGE_CATEGORY_SEPARATOR = '/';
	static public VoiceToolkit toolkitObject;
	private static ArrayList localeListeners = new ArrayList();
	
	private static VoiceToolkitLocale voiceToolkitLocale = null;
	
	// Resource bundle.
	public  static String ResourceBundleName = "com.ibm.voicetools.ide.VoiceToolkitPluginResources"; ////$NON-NLS-1$
	private static String emptyString = "";

	public VoiceToolkitPlugin() 
	{
		super();
				
		// The shared instance is set first so getDefault() answers during the rest of
		// construction.
		fgVoiceToolkitPlugin = this;
		toolkitObject = new VoiceToolkit();
		createDirectories();

		// Initialize the resource reader
		fgResourceBundle = getResourceBundle();
		// Any failure refreshing the workspace is ignored so plugin construction continues.
		try {
		    ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
		} 
		catch (Exception e) {
		}

		// This runs after the bundle is loaded because the locale helper is built from that
		// bundle. If no bundle was found, the helper is built from null.
		voiceToolkitLocale = getVoiceToolkitLocale();
	}
	/**
	 * Adds a LocaleListener to be notified by notifyLocale().
	 *
	 * @param listener a LocaleListener
	 */
	public static void addLocaleListener (LocaleListener listener) {
		// Duplicates are not checked, so a listener added twice is notified twice.
		localeListeners.add(listener);
	}

	/**
	 * Create the directories if they don't exist
	 */
	public void createDirectories(){
		// A null or empty toolkit directory skips all directory and log setup.
		String vtk = VoiceToolkit.getToolkitDir ();

		// Check toolkit directory
		if (vtk != null && !vtk.equals(emptyString)) {
			try {
				// Check LOG directory and create if needed
				File toolkitLogDir = new File( vtk + "\\logs");
				if (!toolkitLogDir.exists()) {
					toolkitLogDir.mkdir();
				}
				
				// Delete vtl.log file if it exists
				File logFile = new File( vtk + "\\logs\\vtl.log");
				// Each plugin start removes vtl.log, so a log from an earlier start does not
				// remain.
				if (logFile.exists()) {
					logFile.delete();
				}
			} catch (Exception e) {
				// Failures are logged, not thrown, so file problems never stop plugin
				// construction.
				Log.log(this, "createDirectories(): " + e);
			}
		}
	}

	public static String format (String key, Object[] args) 
	{
		// A missing key makes the key itself the pattern. With no bundle the pattern is "!key!".
		return MessageFormat.format(getResourceString(key), args);
	}
	
	public String getCurrentEncoding () {
		return getVoiceToolkitLocale().getEncodingFromLocale(getCurrentLocale());
	}
	public String getCurrentEngineLocale () {
		return getVoiceToolkitLocale().getEngineLocaleFromLocale(getCurrentLocale());
	}
	/**
	 * A non-empty "DEFAULT_LOCALE" preference wins. Otherwise, or without a preference store, the
	 * helper's default locale is used.
	 */
	public String getCurrentLocale () {
		String s= null;
		IPreferenceStore prefs = getPreferenceStore();
		if (prefs != null) {
			if ((s=prefs.getString("DEFAULT_LOCALE")) == null || s.length()==0) {
				s = getVoiceToolkitLocale().getDefaultLocale();
			}
		} else {
			s = getVoiceToolkitLocale().getDefaultLocale();
		}
		return s;
	}
	
	/**
	 * Returns the shared instance.
	 */
	public static VoiceToolkitPlugin getDefault() {
		return fgVoiceToolkitPlugin;
	}
	/**
	 * Answer the locale that the toolkit will support by default.
	 * 
	 * The Java Virtual Machine's locale (user.language and user.country, or user.region) is used
	 * if it appears in the supported languages. Otherwise the default locale from
	 * VoiceToolkitLocale.getDefaultLocale is used. A result that is not of the
	 * form xx_YY is also replaced by that default.
	 */
	private String getDefaultLocale () {
		String defaultLanguagesFromProperties = emptyString;
		String s = null;
		String supportedLanguages = getVoiceToolkitLocale().getSupportedLanguageString();
		String alternateDefault = emptyString;

		StringTokenizer languagesStringizer = new StringTokenizer(defaultLanguagesFromProperties, ",");
		int numberLanguages = languagesStringizer.countTokens();
		// For example, user.language "en" and user.country "US" give "en_US". With no country the
		// result is "en_".
		String defaultJVMLocale   = 
			System.getProperty("user.language", emptyString)
			+ "_"
			+ System.getProperty("user.country", System.getProperty("user.region", emptyString));

		// defaultLanguagesFromProperties is empty, so this test always passes and numberLanguages
		// is 0. Only the supported-languages check below decides.
		if (defaultLanguagesFromProperties.indexOf(defaultJVMLocale) == -1) {
			// Not a defined locale, use alternate default logic
			if (numberLanguages == 0) {
				// This is a plain substring match, so "en_" is found in any list containing
				// "en_US". Such a partial value is caught by the length check below.
				if (supportedLanguages.indexOf(defaultJVMLocale) == -1) { 
					// If defaultJVMLocale is not in supported Languages, use the default locale
					alternateDefault = getVoiceToolkitLocale().getDefaultLocale();
				} else {
					alternateDefault = defaultJVMLocale;
				}
			} else if (numberLanguages > 0) {
				//Otherwise, if any are defined, use the first
				alternateDefault = languagesStringizer.nextToken(); 
			}  else {
				// Unreachable - the token count is never negative.
				alternateDefault = getVoiceToolkitLocale().getDefaultLocale();
			} 
			s = alternateDefault;
		} else {
			// The JVM locale is listed
			s = defaultJVMLocale;
		}
		// Only a five-character xx_YY value is kept. "en_" from a missing region falls back to the
		// default locale.
		if (s == null || s.equals(emptyString) || s.length() != 5) {
			s = getVoiceToolkitLocale().getDefaultLocale();
		}
		return s;
	}

	/**
	 * Answer the recognition engine locale, given a VoiceTools locale.
	 * <p>
	 * @return String - the engine locale
	 */
	public static String getDefaultRecoLocale(String vtLocale) {
		return getVoiceToolkitLocale().getEngineLocaleFromLocale(vtLocale);
	}
	/**
	 * Returns the plugin's resource bundle,
	 * or null if it cannot be found.
	 */
	public static ResourceBundle getResourceBundle() {
		try {
			// The bundle is loaded once and cached. A failed load leaves null and is retried on
			// the next call.
			if (fgResourceBundle == null)
				fgResourceBundle = ResourceBundle.getBundle(ResourceBundleName);
		} catch (MissingResourceException x) {
			fgResourceBundle = null;
		}
		return fgResourceBundle;
	}
	/**
	 * Returns the string from the plugin's resource bundle,
	 * 'key' if not found, or '!key!' if there is no bundle.
	 */
	public static String getResourceString(String key) {
		try {
			// This reads the cached field directly, so it relies on the bundle having already been
			// loaded, as the constructor does.
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}  catch (NullPointerException e1) {
			return "!" + key + "!";
		}
	}
	
	public static VoiceToolkitLocale getVoiceToolkitLocale() {
		// Created lazily from the plugin's resource bundle
		if (voiceToolkitLocale == null) {
			// The helper is built once on first use and then shared by all callers.
			voiceToolkitLocale = new VoiceToolkitLocale(getResourceBundle());
		}
		return voiceToolkitLocale;
	}
	/**
	 * Sets up default preference values for the preferences.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store) {

		// These keys must match the strings read by getCurrentLocale and by the preference page.
		// The engine locale default is derived from the toolkit locale default, so it must be
		// computed second.
		String aloc = getDefaultLocale();
		store.setDefault("DEFAULT_LOCALE", aloc);	// Default locale
		store.setDefault("RECOENGINE_LOCALE", getDefaultRecoLocale(aloc));
		store.setDefault("AIX_BUILD", true);
		store.setDefault("CONFIRM_UNKNOWN", true);					// Default check for unknown words option
	}
	/**
	 * Can be used to ascertain what language a given locale is for.
	 *
	 * @param locale a Locale to test for a specified language
	 * @param language the language to test against
	 *
	 * @return boolean
	 */
	public static boolean isLanguage (Locale locale, String language) {
		// Both sides go through Locale so the language code is normalised alike, e.g. "FR"
		// compares equal to "fr".
		return locale.getLanguage().equals(new Locale(language, emptyString, emptyString).getLanguage());
	}
	/**
	 * Can be used to ascertain what language a given locale is for.
	 *
	 * @param locale a Locale to test for a specified language
	 * @param language the base language specifier
	 * @param country the country-specific language element
	 * @param acceptGeneric if true, a locale without a country that matches the base language answers true
	 *
	 * @return boolean
	 */
	public static boolean isLocale (Locale locale, String language, String country, boolean acceptGeneric) {
		if (locale.getLanguage().equals(new Locale(language, country, emptyString).getLanguage())) {
			// A locale with a country must match the country exactly. A locale without one matches
			// only when acceptGeneric is true.
			if (locale.getCountry().length() > 0) {
				return (locale.getCountry().equals(new Locale(language, country, emptyString).getCountry()));
			} else if (acceptGeneric) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Can be used to ascertain whether a given locale uses
	 * an Asia-Pacific dual-byte encoding.
	 *
	 * @param locale a Locale to test for a specified language
	 *
	 * @return boolean
	 */
	public static boolean isLocaleAP (Locale locale) {
		// Cantonese is tested separately because isLocaleChinese rejects zh_HK, since its country
		// must be CN.
		if (isLocaleJapanese(locale) || isLocaleChinese(locale) || isLocaleCantonese(locale)) {
			return true;
		}
		
		return false;
	}
	/**
	 * Can be used to ascertain what language a given locale is for.
	 *
	 * @param locale a Locale to test for a specified language
	 *
	 * @return boolean
	 */
	public static boolean isLocaleCantonese (Locale locale) {
		// Only zh_HK matches here. A bare "zh" counts as Chinese instead, and zh_TW matches
		// neither.
		return isLocale(locale, "zh", "HK", false);
	}
	/**
	 * Can be used to ascertain what language a given locale is for.
	 *
	 * @param locale a Locale to test for a specified language
	 *
	 * @return boolean
	 */
	public static boolean isLocaleChinese (Locale locale) {
		return isLocale(locale, "zh", "CN", true);
	}
	/**
	 * Can be used to ascertain what language a given locale is for.
	 *
	 * @param locale a Locale to test for a specified language
	 *
	 * @return boolean
	 */
	public static boolean isLocaleFrench (Locale locale) {
		return isLanguage(locale, "fr");
	}
	/**
	 * Can be used to ascertain what language a given locale is for.
	 *
	 * @param locale a Locale to test for a specified language
	 *
	 * @return boolean
	 */
	public static boolean isLocaleJapanese (Locale locale) {
		return isLanguage(locale, "ja");
	}
	/**
	 * Notification point for locale changes to affect all tools.
	 *
	 * @param s the locale string in the format xx_YY
	 */
	public static void notifyLocale (String s) {
		// Notify the registered listeners of the locale change.
		LocaleListener listener;
		int n = localeListeners.size();
		// The warning dialog below is shown even when no listener is registered.
		if (n > 0) {
			for (int i = 0; i < n; ++i) {
				listener = (LocaleListener) localeListeners.get(i);
				// s must be in xx_YY form with at least five characters, or substring throws
				// StringIndexOutOfBoundsException. For example, "fr_CA" gives language "fr" and
				// country "CA".
				listener.localeChanged(new Locale(s.substring(0, 2), s.substring(3, 5)));
			}
		}

		// warn the user about the locale change
		MessageDialog.openWarning(
			null,
			getResourceString("VoiceToolkitPreferencePage.localeChangeTitle"),
			getResourceString("VoiceToolkitPreferencePage.localeChangeMessage"));
	}
	/**
	 * Remove a listener from locale change notification.
	 *
	 * @param listener
	 */
	public static void removeLocaleListener (LocaleListener listener) {
		int i = localeListeners.indexOf(listener);
		if (i != -1) {
			// Only the first occurrence is removed when a listener was added more than once.
			localeListeners.remove(i);
		}
	}
	/**
	 * Set a specified locale as the default for the tool.
	 *
	 * @param locale the advertised locale
	 * @param recoLocale the recognition engine locale, or null to use the advertised locale
	 */
	public static void setCurrentLocale (String locale, String recoLocale) {
		// This needs the shared instance, so call it only after the plugin has been constructed.
		IPreferenceStore prefs = getDefault().getPreferenceStore();
		prefs.setValue("DEFAULT_LOCALE", locale);
		if (recoLocale == null) {
			recoLocale = locale;
		}
		prefs.setValue("RECOENGINE_LOCALE", recoLocale);
	}

}
