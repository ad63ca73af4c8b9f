package com.ibm.voicetools.engines;

import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.engines.services.ISynthesizer;

import java.util.Locale;

/**
 * Base for a speech engine. Recognizer setup runs only when the subclass also implements
 * IEngineReco, and synthesizer setup only when it also implements IEngineSynth.
 */
public abstract class EngineInterface {
	/**
	return an implementation of IRecognizer
	*/
	abstract public IRecognizer getRecognizer() throws EngineNotFoundException;

	/**
	return an implementation of ISynthesizer
	*/
	abstract public ISynthesizer getSynthesizer() throws EngineNotFoundException;

	/**
	set the start up locale
	*/
	abstract public boolean setLocale (Locale loc);

	/**
	get the current locale
	*/
	abstract public Locale getLocale ();

	/**
	get the current locale as an IEngineLocale
	*/
	abstract public IEngineLocale getLocaleObj();
	
	/**
	get the list of locales currently known
	*/
	abstract public Locale[] getLocales();

	public String getSynthExceptionString () { return null; };

	public String getRecoExceptionString () { return null; };

	/**
	set the locale and, if requested, initialize the recognizer and synthesizer
	*/
	public void initializeEngines
	    (Locale loc, boolean doInit) throws EngineNotFoundException {
		
		setLocale(loc);
	    // Nothing is initialized if setLocale left no current locale. The result of setLocale is
	    // not checked, but its effect is.
	    if (doInit && getLocale()!=null) {
			// this must be called after setLocale
		    if (this instanceof IEngineReco) ((IEngineReco)this).recoInitialize();
		    if (this instanceof IEngineSynth) ((IEngineSynth)this).synthInitialize();
	    }
	}

	/**
	close the recognizer and synthesizer
	*/
	public void closeEngines () {
		if (this instanceof IEngineReco) ((IEngineReco)this).recoClose();
		if (this instanceof IEngineSynth)((IEngineSynth)this).synthClose();
	}

	/**
	  * Utility routine for checking if loc is "language"
	  */
	public static boolean isLanguage (Locale loc, String language) {
		// Passing the language through a Locale gives it the same normalization, such as lower
		// case, as loc's language.
		return loc.getLanguage().equals(new Locale(language,"","").getLanguage());
	}

	/**
	  * Utility routine for checking if loc is "language_country"
	  */
	public static boolean isLocale (Locale loc, String language, String country, boolean anyCountry) {
		Locale use = new Locale(language,country,"");

		// A loc with a country must match that country exactly. A loc with no country matches only
		// if anyCountry is true or no country is sought. For example, "zh" passes isLocaleChinese
		// but not isLocaleCantonese.
		if (loc.getLanguage().equals(use.getLanguage())) 
			if (loc.getCountry().length()>0) {
				if (loc.getCountry().equals(use.getCountry())) return true;
			} else if ( anyCountry || use.getCountry().length()==0) {
				return true;
			}
		return false;
	}

	/**
	 * Utility routine for checking if loc is a DBCS language
	 */
	public static boolean isLocaleDBCS (Locale loc) {
		// The DBCS set is the AP set plus Korean.
		return isLocaleJapanese(loc) || isLocaleChinese(loc) || isLocaleCantonese(loc) || isLocaleKorean(loc);
	}

	/**
	 * Utility routine for checking if loc is Japanese, Chinese or Cantonese
	 */
	public static boolean isLocaleAP (Locale loc) {
		return isLocaleJapanese(loc) || isLocaleChinese(loc) || isLocaleCantonese(loc);
	}

	/**
	  * Utility routine for checking if loc is "zh_HK"
	  */
	public static boolean isLocaleCantonese (Locale loc) {
		return isLocale(loc,"zh","HK",false);
	}

	/**
	  * Utility routine for checking if loc is "zh_CN"
	  */
	public static boolean isLocaleChinese (Locale loc) {
		return isLocale(loc,"zh","CN",true);
	}

	/**
	  * Utility routine for checking if loc is "fr_"
	  */
	public static boolean isLocaleFrench (Locale loc) {
		return isLanguage(loc,"fr");
	}

	/**
	  * Utility routine for checking if loc is "ja_"
	  */
	public static boolean isLocaleJapanese (Locale loc) {
		return isLanguage(loc,"ja");
	}

	/**
	  * Utility routine for checking if loc is "ko_KR"
	  */
	public static boolean isLocaleKorean (Locale loc) {
		return isLocale(loc,"ko","KR",true);
	}

	public boolean isLocaleSupported (Locale locSought) {
		// A null argument needs a current locale. Matching is by the toString form, so "en_US"
		// does not match a listed "en".
		if (locSought==null) locSought = getLocale(); // if null, use the current locale
		String sLoc = locSought.toString();
		Locale[] locales = getLocales();
		if (locales==null || locales.length==0) return false;
		for (int i=0; i<locales.length; i++) {
			if (locales[i].toString().compareTo(sLoc)==0) return true;
		}
		return false;
	}
	/**
	add a locale change listener
	*/
	abstract public void addLocaleListener (EngineLocaleListener ell);

	/**
	remove a locale change listener
	*/
	abstract public void removeLocaleListener (EngineLocaleListener ell);

}
