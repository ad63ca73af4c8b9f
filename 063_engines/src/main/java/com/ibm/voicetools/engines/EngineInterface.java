package com.ibm.voicetools.engines;

import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.engines.services.ISynthesizer;

import java.util.Locale;

/**
 * This class should be extended by the Engines.  It provides core functionality
 * for handling engines and their interaction with the IDE.
 */
public abstract class EngineInterface {
	
/**
 * This has the engine return the Synthesizer it wants to use.
 */
public abstract ISynthesizer getSynthesizer() throws EngineNotFoundException;
/**
 * This has the engine return the Recognizer it wants to use.
 */
public abstract IRecognizer getRecognizer() throws EngineNotFoundException;
/**
 * Add a listener for the when the locales might change.
 */
public abstract void addLocaleListener( EngineLocaleListener listener );
/**
 * Get the locale beeing used by the engine.
 */
public abstract Locale getLocale();
public abstract IEngineLocale getLocaleObj();
/**
 * Get the locales supported by the engine.
 */
public abstract Locale [] getLocales();
/**
 * The defaults return null, meaning no message; engines may override them.
 */
public String getRecoExceptionString() {	return null;	}
public String getSynthExceptionString() {	return null;	}

/**
 * The locale is set first so initialization sees it. With displayMessage false nothing is
 * initialized; otherwise reco starts before synth, and neither starts if the engine reports no
 * locale.
 */
public void initializeEngines(Locale locale, boolean displayMessage) throws EngineNotFoundException
{
	setLocale(locale);
	
	if ( !displayMessage ) return;

	if ( getLocale() != null ) {
		if(this instanceof IEngineReco) ((IEngineReco)this).recoInitialize();
		if(this instanceof IEngineSynth) ((IEngineSynth)this).synthInitialize();
	}
}

/**
 * Both sides go through Locale's normalization, so "FR" matches a locale whose language is "fr".
 */
public static boolean isLanguage( Locale locale, String lang ) {
	return locale.getLanguage().equals( new Locale( lang, "", "" ).getLanguage() );
}

/**
 * A locale with a country must match that country exactly. A bare language matches only when
 * anyCountry is set or no country is asked for, so "zh" passes isLocaleChinese but fails
 * isLocaleCantonese.
 */
public static boolean isLocale(Locale locale, String lang, String country, boolean anyCountry)
{
	Locale checkLocale = new Locale(lang,country,"");
	boolean result;
	
	if (locale.getLanguage().equals(checkLocale.getLanguage()))
	{
		if (locale.getCountry().length() > 0)	{
			result = (locale.getCountry().equals(checkLocale.getCountry()));
		}
		else {
			result = ( (anyCountry) || (checkLocale.getCountry().length() == 0));
		}
	} else
		result = false;
	return result;
}

/**
 * Tests if the locale is Japanese, Chinese or Cantonese.
 */
public static boolean isLocaleAP(Locale locale)
{return (isLocaleJapanese(locale) || isLocaleChinese(locale) || isLocaleCantonese(locale));}
public static boolean isLocaleCantonese(Locale locale)	{return isLocale(locale,"zh","HK",false);}
public static boolean isLocaleChinese(Locale locale)	 {return isLocale(locale,"zh","CN",true);}
public static boolean isLocaleDBCS(Locale locale)		
{return ( isLocaleJapanese(locale) || isLocaleChinese(locale) || isLocaleCantonese(locale)
		  || isLocaleKorean(locale) );}
		  
public static boolean isLocaleFrench(Locale locale)		{return isLanguage(locale,"fr");}
public static boolean isLocaleJapanese(Locale locale)	{return isLanguage(locale,"ja");}
public static boolean isLocaleKorean(Locale locale)		{return isLocale(locale,"ko","KR",true);}
/**
 * A null argument means the current engine locale. Matching is on the whole toString, so "en" does
 * not match "en_US"; a null or empty list supports nothing.
 */
public boolean isLocaleSupported( Locale locale )
{
	if ( locale == null )
		locale = getLocale();
	String localeStr = locale.toString();
	Locale locales [] = getLocales();

    if ( locales == null || locales.length <= 0 )
        return false;

	for ( int i = 0 ; i < locales.length ; i++ )
		if ( locales[i].toString().compareTo( localeStr ) == 0 )
			return true;
	return false;
}
/**
 * Remove a listener for locale changes.
 */
public abstract void removeLocaleListener( EngineLocaleListener listener );
/**
 * This method is called to have the engine set up a locale.
 * @return boolean	true if the new locale is supported.
 */
public abstract boolean setLocale( Locale locale );

/**
 * Reco closes before synth; an engine implementing neither interface does nothing here.
 */
public void closeEngines()
{
	if(this instanceof IEngineReco) ((IEngineReco)this).recoClose();
	if(this instanceof IEngineSynth) ((IEngineSynth)this).synthClose();
}
}
