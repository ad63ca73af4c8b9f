package com.ibm.voicetools.engines;

import java.util.Locale;

/**
 * Callers may ask prefersSNLK per locale before requesting SNLK pronunciations.
 */
public interface IEngineSNLK
{
	public boolean prefersSNLK(Locale loce); // set prefered lang_Country for engine
	public String[] getSNLKPronunciations(String word); //get word SNLK pronunciations

}
