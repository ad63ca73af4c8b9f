package com.ibm.voicetools.engines;

/**
 * Lookups take a language or locale formatted string and return null for unsupported locales, so
 * callers must check. Display labels and engine locales are walked by two separate cursors:
 * getNextDisplayLabel and getNextLocale return null when exhausted, and each needs its own reset
 * before a fresh pass. The cursors are shared state, so two loops over the same list cannot run
 * interleaved.
 */
public interface IEngineLocale {
	/** @returns a String containing a language/country locale for the default setting */
	String getDefaultLocale();	// getDefaultLocale

	/** @returns a String containing the display string for the default locale */
	String getDefaultDisplayLabel();	// getDefaultDisplayLabel

	/** @returns a String containing the engine locale for the default setting */
	String getDefaultEngineLocale();	// getDefaultEngineLocale

	/** @returns a String containing the encoding for the default setting */
	String getDefaultEncoding();	// getDefaultEncoding

	/** @returns a String containing the code page for the default setting */
	String getDefaultCodePage();	// getDefaultCodePage

	/** @returns a String containing the list of languages (in the Properties file format)
	    to use to check for dependencies. */
	String getSupportedLanguageString();	// getSupportedLanguageString

	/** @returns a String containing an engine locale that corresponds to the language or
	    locale formatted string passed in as the parameter, or null if not found, 
	    unsupported locale */
	String getEngineLocaleFromLocale(String locale);	// getEngineLocaleFromLocale

	/** @returns a String containing an encoding that corresponds to the language or
	    locale formatted string passed in as the parameter, or null if not found, 
	    unsupported locale */
	String getEncodingFromLocale(String locale);	// getEncodingFromLocale

	/** @returns a String containing an display label that corresponds to the language or
	    locale formatted string passed in as the parameter, or null if not found, 
	    unsupported locale/engine */
	String getDisplayLabelFromLocale(String locale);	// getDisplayLabelFromLocale

	/** @returns a String containing an code page that corresponds to the language or
	    locale formatted string passed in as the parameter, or null if not found, 
	    unsupported locale */
	String getCodePageFromLocale(String locale);	// getCodePageFromLocale

	/** @returns a String containing the locale that corresponds to the display label
	    passed in as the parameter, or null if not found, 
	    unsupported locale */
	String getLocaleFromDisplayLabel(String displayLabel);	// getLocaleFromDisplayLabel

	/** @returns the next display label that has not been returned yet.
	    If getNextDisplayLabel returns null, call resetToFirstDisplayLabel() to restart the internal counters. */
	String getNextDisplayLabel();	// getNextDisplayLabel

	/** Reset the internal counter back to 0 */
	void resetToFirstDisplayLabel();	// resetToFirstDisplayLabel
	
	/** returns the number of languages the engine currently supports */
	int getDisplayLabelCount();	// getDisplayLabelCount
	
	/** @returns the next engine locale that has not been returned yet.
	    If getNextLocale returns null, call resetToFirstLocale() to restart the internal counters. */
	String getNextLocale();	// getNextLocale

	/** Reset the internal counter back to 0 */
	void resetToFirstLocale();	// resetToFirstLocale
	
	/** returns the number of languages the engine currently supports */
	int getLocaleCount();	// getLocaleCount
}
