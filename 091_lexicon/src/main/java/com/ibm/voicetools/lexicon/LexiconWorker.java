package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineListener;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.IEngineIPA;
import com.ibm.voicetools.engines.IEngineIPAPhonologyConversion;
import com.ibm.voicetools.engines.IEnginePhonologyConversion;
import com.ibm.voicetools.engines.IEngineReco;
import com.ibm.voicetools.engines.IEngineRecoAudio;
import com.ibm.voicetools.engines.IEngineRecoPronunciations;
import com.ibm.voicetools.engines.IEngineSNLK;
import com.ibm.voicetools.engines.IEngineSNLKPhonologyConversion;
import com.ibm.voicetools.engines.IEngineSynth;
import com.ibm.voicetools.engines.IEngineSynthAudio;
import com.ibm.voicetools.engines.IEngineSynthIPA;
import com.ibm.voicetools.engines.IEngineSynthPhonology;
import com.ibm.voicetools.engines.IEngineSynthPronunciations;
import com.ibm.voicetools.engines.IEngineSynthSNLK;
import com.ibm.voicetools.engines.IPATable;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.lexicon.util.Pronunciation;

import java.util.Enumeration;
import java.util.Locale;

/**
 * LexiconWorker is a wrapper for TTS and Reco engines that provides
 * lexicon-specific functionality
 */

public class LexiconWorker implements EngineListener
{  
  private EngineInterface worker;
  private Locale engineLocale;
	private IPATable.Example example;
	private Enumeration enumeration;
	private boolean bSDKLanguageInstalled = true; // assume language is installed until we find otherwise
	private LexiconRecorder listener = null;

  //---------------------------------------------------------------------------
  /**
   * Constructor
   *
   * @param   worker
 	 * @param		engineLocale
   */
   
  public LexiconWorker(EngineInterface worker, Locale engineLocale)
  {
  	// reference to the engine
    this.worker = worker;
		this.engineLocale = engineLocale;
		
		// determine whether the requested language is currently installed in the TTS engine
		String requestedLocale = engineLocale.toString();
		Locale[] installedLocales = this.worker.getLocales(); // languages currently installed in SDK
		// The field starts out true, but every constructed worker begins here at false. A null or
		// empty locale list leaves it false, so areEnginesAvailable() returns false and every
		// synthesis call gated on it is skipped.
		bSDKLanguageInstalled = false;  // assume it's not installed until we find otherwise
  	if (installedLocales != null && installedLocales.length > 0)
		{
			for (int index = 0; index < installedLocales.length; index++)
			{
				// The match is on the exact toString() forms, so "en_US" does not match an
				// installed "en", and case and variant must agree as well.
				if (requestedLocale.compareTo(installedLocales[index].toString()) == 0)
				{
					bSDKLanguageInstalled = true; // found it
				}
			}
		}
  }


  //---------------------------------------------------------------------------
  /**
  * returns true if engines are available, false otherwise 
  */
     
  public boolean areEnginesAvailable()
  {
  	return (worker != null && bSDKLanguageInstalled);
  }
  

  /**
  * indicates whether the engine can add words to its lexicons
  *
  * @return boolean
  */

	public boolean canAddWord()
	{
		// Asian Pacific locales cannot add words. wantsIPA uses the same test, so both answers
		// always agree.
		return (!isLocaleAP());
	}

  /**
   * returns a conversion of the input pronunciation from one type to another
   *
   * @return String the pronunciation in the new type, or null if the conversion is not supported
   */
    
  public String convert(String strPronunciationIn,int inputType,int convertedType)
  {
    // Type codes are 1 VXML, 16 PPL and 32 ECI. When the two types are equal, the input is
    // returned untouched, even if it is null.
    if (inputType == convertedType)
      return strPronunciationIn;
    else if (inputType == 1)          // VXML
    {
      if (convertedType == 16)        // PPL
        return convertVXMLtoPPL(strPronunciationIn);
      else if (convertedType == 32)   // ECI
        return convertVXMLtoECI(strPronunciationIn);
    }
    else if (inputType == 16)         // PPL
    {
      if (convertedType == 1)         // VXML
        return convertPPLtoVXML(strPronunciationIn);
      else if (convertedType == 32)   // ECI
        return convertPPLtoECI(strPronunciationIn);
    }
    else if (inputType == 32)         // ECI
    {
      if (convertedType == 1)         // VXML
        return convertECItoVXML(strPronunciationIn);
      else if (convertedType == 16)   // PPL
        return convertECItoPPL(strPronunciationIn);
    }

    // Any other pair, including IPA (8), yields null. The single-step converters behave
    // differently and return their input when the engine cannot convert.
    return(null);
  }
  	

  //---------------------------------------------------------------------------
  /**
   * converts ECI pronunciation into IPA pronunciation
 	 * accepts pronunciation
   */
    
  public String convertECItoIPA(String strECI)
  {
	  if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
		{
	  	try
		  {
				return ((IEngineIPAPhonologyConversion)worker).convertSPRtoIPA(strECI);
			}
			catch (Exception e) {}
		}
		// With no conversion interface, or on any exception, the input comes back unchanged. A
		// result equal to the input may therefore still be ECI.
		return strECI;
  }	
  

  //---------------------------------------------------------------------------
  /**
   * converts ECI pronunciation into Passport phone set pronunciation
 	 * accepts pronunciation
   */
    
  public String convertECItoPPL(String strECI)
  {
		if (worker != null && worker instanceof IEnginePhonologyConversion)
		{
			try
			{
				return ((IEnginePhonologyConversion)worker).convertSPRtoBSF(strECI);
			}
			catch (Exception e) {}
	  }
  	return strECI;
  }  
   

  //---------------------------------------------------------------------------
  /**
   * converts ECI pronunciation into VXML pronunciation
 	 * accepts pronunciation
   */
    
  public String convertECItoVXML(String strECI)
  {
  	return(convertIPAtoVXML(convertECItoIPA(strECI)));
  }  


  //---------------------------------------------------------------------------
  /**
   * converts IPA pronunciation into ECI pronunciation
 	 * accepts pronunciation
   */
    
  public String convertIPAtoECI(String strIPA)
  {
  	if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
	  {
	    try
			{
      	return ((IEngineIPAPhonologyConversion)worker).convertIPAtoSPR(strIPA);
	    }
	    catch (Exception e) {}
	  }
    return strIPA;
  }  


  //---------------------------------------------------------------------------
  /**
   * converts IPA pronunciation into Passport pronunciation
 	 * accepts pronunciation
   */
    
  public String convertIPAtoPPL(String strIPA)
  {	  
  	if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
 	  {
   		try
			{
	  		// If the engine returns null, length() throws, and the catch below falls back to
	  		// returning the IPA input.
	  		String strPronunciationConverted =  ((IEngineIPAPhonologyConversion)worker).convertIPAtoBSF(strIPA);

				// check if ending in space or '|' and strip if necessary
				int nLength = strPronunciationConverted.length();
				if (nLength > 0)
				{
					char c = strPronunciationConverted.charAt(--nLength);
					
					// Every trailing ' ' and '|' is stripped, e.g. "ab |" becomes "ab " and then
					// "ab". nLength always indexes the current last character. When it reaches 0
					// the string has just been emptied, and the loop stops.
					while (c == ' '  || c == '|')
					{
						strPronunciationConverted = strPronunciationConverted.substring(0,nLength); // strip it
						if (nLength-- != 0)		// don't do beyond 0
		  				c = strPronunciationConverted.charAt(nLength);
		  			else
		  				break;		// must've been a string of just spaces
					}
				}

				return strPronunciationConverted;
			}
			catch (Exception e) {}
			
	  }
		return strIPA;

  } 


  //---------------------------------------------------------------------------
  /**
   * converts IPA pronunciation into VoiceXML pronunciation
 	 * accepts pronunciation
   */
    
  public String convertIPAtoVXML(String strIPA)
  {

  	String strVXML = "";	
  	for (int i = 0; i < strIPA.length(); i++)
  	{
	  	char c = strIPA.charAt(i);
	  	// Characters at or above 0x80 become decimal references, e.g. U+0259 becomes "&#601;",
	  	// which convertVXMLtoIPA decodes back. Each UTF-16 unit is handled on its own, so a
	  	// supplementary character yields two references.
	  	if (c < '\u0080')		             // ASCII characters
	  	  strVXML += c;
	  	else
	      strVXML += "&#" + Integer.toString(c) + ";";  // other
  	}
    return strVXML;
    
  }
    

  //---------------------------------------------------------------------------
  /**
   * converts the pronunciation of the given item into the requested type,
   * going through IPA.  If the item has no pronunciation, the spelled word
   * is looked up.  Returns a PPL, VXML, ECI or IPA string
   * @param  lexiconItem
   * @param  converted
   * @return String  converted pronunciation
 	 * @exception EngineNotFoundException
   */
    
	public String convertPhonology(Lexicon lexiconItem, int converted)
		throws EngineNotFoundException
	{
		String strIPAPronunciation = "";
		String strExisting = "";
		// lexiconItem must be a Pronunciation, or this cast throws ClassCastException.
		Pronunciation pronunciationItem = (Pronunciation)lexiconItem;
	 	int type = pronunciationItem.getPhonologyType();
	
	  strExisting = pronunciationItem.getPronunciationString();

	  if (type == converted)
		  return strExisting;
		  
	  // A positive type other than 1, 8, 16 or 32 leaves the IPA empty. So does a non-positive
	  // type with an empty spelled word. In both cases the empty string is what gets converted
	  // below.
	  if (type > 0)// Existing pronunciation
		{
			if (type == 1)          // VXML
				strIPAPronunciation = convertVXMLtoIPA(strExisting);
			else if (type == 16)    // PPL
				strIPAPronunciation = convertPPLtoIPA(strExisting);
			else if (type == 32)    // ECI
				strIPAPronunciation = convertECItoIPA(strExisting);
			else if (type == 8)     // IPA
				strIPAPronunciation = strExisting;
		}
		else if (pronunciationItem.getSpelledWord().length() > 0)
    {
	    String spelledWord = pronunciationItem.getSpelledWord();

      //---------------------------------------------------------------------
      // No valid pronunciation; do phoneme lookup of the spelled word
	    //
			if (worker == null)
			{
		    throw new EngineNotFoundException(LexiconManager.getResourceString("LexiconManager.exceptionNoTTSEngine"));
			}
		  else
		  {
				strIPAPronunciation = getPhoneme(spelledWord);
			}
    }

	  // For any other target, including IPA (8), the IPA string is returned as it is.
	  if (converted == 1)          // VXML
	  	strIPAPronunciation = convertIPAtoVXML(strIPAPronunciation);
	  else if (converted == 16)    // PPL
	  	strIPAPronunciation = convertIPAtoPPL(strIPAPronunciation);
	  else if (converted == 32)    // ECI
      strIPAPronunciation = convertIPAtoECI(strIPAPronunciation);

	  return strIPAPronunciation;
	}


  //---------------------------------------------------------------------------
  /**
   * converts Passport pronunciation into ECI pronunciation
 	 * accepts pronunciation
   */
    
  public String convertPPLtoECI(String strPPL)
  {
	  if (worker != null && worker instanceof IEnginePhonologyConversion)
   	{
      try
			{
     		return ((IEnginePhonologyConversion)worker).convertBSFtoSPR(strPPL);
      }
      catch (Exception e) {}
    }
    return strPPL;
  }  


  //---------------------------------------------------------------------------
  /**
   * converts Passport pronunciation into IPA pronunciation
 	 * accepts pronunciation
   */
    
  public String convertPPLtoIPA(String strPPL)
  {
  	if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
		{
	  	try
 			{
	    	return ((IEngineIPAPhonologyConversion)worker).convertBSFtoIPA(strPPL);
	  	}
	  	catch (Exception e) {}
	  }
    return strPPL;
  } 


  //---------------------------------------------------------------------------
  /**
   * converts Passport pronunciation into VXML pronunciation
 	 * accepts pronunciation
   */
    
  public String convertPPLtoVXML(String strPPL)
  {
  	return(convertIPAtoVXML(convertPPLtoIPA(strPPL)));
  }   


  //---------------------------------------------------------------------------
  /**
   * converts SNLK to SPR strings
	 * accepts SNLK
	 * returns array of SPR, or null if not supported or the conversion failed
   */
    
  public String[] convertSNLKtoSPR(String strSNLK)
  {
	  if (worker != null && worker instanceof IEngineSNLKPhonologyConversion)
		{
			try
			{
				// Unlike the single-string converters, this returns null on failure rather than
				// echoing the input.
				return((IEngineSNLKPhonologyConversion)worker).convertSNLKtoSPR(strSNLK);
			}
			catch (Exception e) {}
    }
    return(null);
  }


  //---------------------------------------------------------------------------
  /**
   * converts SNLK to Passport strings
	 * accepts SNLK
	 * returns array of Passport, or null if not supported or the conversion failed
   */
    
  public String[] convertSNLKtoBSF(String strSNLK)
  {
	  if (worker != null && worker instanceof IEngineSNLKPhonologyConversion)
		{
			try
			{
				// Unlike the single-string converters, this returns null on failure rather than
				// echoing the input.
				return((IEngineSNLKPhonologyConversion)worker).convertSNLKtoBSF(strSNLK);
			}
			catch (Exception e) {}
    }
    return(null);
  }
  
    
  //---------------------------------------------------------------------------
  /**
   * converts VXML pronunciation into ECI pronunciation
 	 * accepts pronunciation
   */
  public String convertVXMLtoECI(String strVXML)
  {
		return(convertIPAtoECI(convertVXMLtoIPA(strVXML)));
	}
	

	//---------------------------------------------------------------------------
  /**
   * converts VXML pronunciation into IPA pronunciation
 	 * accepts pronunciation
   */
    
  public String convertVXMLtoIPA(String strVXML)
  {
  	String strIPA = "";
  	int i;
	
		for (i = 0; i < strVXML.length(); i++)
		{
			char c = strVXML.charAt(i);
	
			// Only decimal references of the form "&#NNN;" are decoded, e.g. "&#601;b" becomes
			// character 601 followed by "b". The bound requires at least three characters after
			// '&', so the shortest form "&#9;" is still accepted at the very end of the string.
			if (c == '&' && i < strVXML.length() - 3)
			{
				String strDigits = "";
				boolean fOK = false;
				int j;
	  	  if (strVXML.charAt(i + 1) == '#')
		  	{
			    for (j = i + 2; j < strVXML.length(); j++)
					{
	      		char c2 = strVXML.charAt(j);
	      		
			      if (c2 == ';')
	      		{
	      			fOK = true;
	      			break;
	    	  	}
		    	  else if (c2 >= '0' && c2 <= '9')
		    	  {
		      	  strDigits += c2;
		      	}
		      	else
		    	  {
	      			// Any non-digit before ';' stops decoding, including the 'x' of a hexadecimal
	      			// reference. The '&' is then copied and the rest of the sequence is copied
	      			// literally on the following iterations.
	      			strDigits = "";
			      	break;
		    	  }
					}
					
		    	// An unterminated "&#12" or an empty "&#;" ends up here and is kept as plain text.
		    	if (fOK && strDigits.length() > 0)
					{
						c = (char)(Integer.parseInt(strDigits));
	      		strIPA += c;
	      		// This leaves i on the ';', so the loop increment resumes just after the
	      		// reference.
	      		i = j;
					}
		    	else
		      	strIPA += c;
		  	} 
		  	else
		  		strIPA += c;
			}
			else
			{
				strIPA += c;				
			}
		}
	
		return(strIPA);
	}	 
  
  //---------------------------------------------------------------------------
  /**
   * converts VXML pronunciation into Passport pronunciation
 	 * accepts pronunciation
   */
  
  public String convertVXMLtoPPL(String strVXML)
  {
  	return(convertIPAtoPPL(convertVXMLtoIPA(strVXML)));
  }     


  //---------------------------------------------------------------------------
  /**
 	 * passes on the notification from the recognizer the 
 	 * playing of a wav file is done
 	 *
   * returns true if the far end wants to terminate
   */
    
  public boolean donePlaying(boolean normalCompletion)
  {
  	// Without a listener this reports false, meaning it does not ask the engine to terminate.
  	if (listener != null)
  	{
      return listener.donePlaying(normalCompletion);
    }
   else
   {
   	  return false;
   }
  }  


  //---------------------------------------------------------------------------
  /**
 	 * passes on the notification from the recognizer the 
 	 * recording of a wav is done
 	 *
   * returns true if the far end wants to terminate
   */
    
  public boolean doneRecording(boolean normalCompletion)
  {
  	if (listener != null)
  	{
  		return listener.doneRecording(normalCompletion);
  	}
  	else
  	{
  		return false;
  	}
  }  
  
  
  //---------------------------------------------------------------------------
  /**
   * returns true if no more examples, false otherwise
   */
   
	public boolean emptyExample()
	{
		// The default is true, so a caller looping over examples stops at once when the engine has
		// no IEngineIPA.
		boolean empty = true;					// assume that there are no more examples
		
		if (worker != null && worker instanceof IEngineIPA)
		{
			empty = ((IEngineIPA)worker).emptyExample();
		}
		
		return(empty);
	} 
  

  //---------------------------------------------------------------------------
  /**
   * returns the IPA pronunciation associated with the current example
   */
   
	public String getExampleIPA()
	{
		String IPAExample = "-";
		// The worker must implement IEngineIPA, or this cast throws; supportsIPA() tells callers
		// whether it does.
		return(((IEngineIPA)worker).getExampleIPA());
	} 
  

  //---------------------------------------------------------------------------
  /**
   * returns the text example associated with the current example
   */
   
	public String getExampleText()
	{
		String textExample = "-";
		// Same precondition as getExampleIPA: the worker must implement IEngineIPA.
		return(((IEngineIPA)worker).getExampleText());
	} 
  
  //---------------------------------------------------------------------------
  /**
  * returns set locale
  *
  * @return Locale
  */

	public Locale getLocale()
	{
		return(engineLocale);
	}

 
  //---------------------------------------------------------------------------
  /**
   * returns the IPA pronunciation associated with a given spelling.
 	 * returns the spelling unchanged if the lookup is not possible or failed.
 	 * accepts spelling
   */
       
  public String getPhoneme( String theWord )
  {
  	if (areEnginesAvailable() && worker instanceof IEngineSynthIPA)
  	{
  	  try 
      {
      	String strIPA = ((IEngineSynthIPA)worker).synthGetPhoneme( theWord );
      	// The lookup is retried once when the engine returns an empty string. A second empty
      	// result is returned empty; it is not replaced by the word.
      	if (strIPA.length() == 0)
      	{
    	  	strIPA = ((IEngineSynthIPA)worker).synthGetPhoneme( theWord );
      	}
      	return strIPA;
  	  }
  	  catch (Exception e) {}
	  }
    // An unsupported or failed lookup returns the spelling itself, so a caller gets text back in
    // place of IPA.
    return theWord;
  }  


  //---------------------------------------------------------------------------
  /**
   * returns IPA pronunciation from recorded-from-microphone or recorded-from-audio-file pronunciation 
   */
   
  public String getPronunciationFromRecording(String strAudioFilePath, boolean fromFile)
  {
		// instanceof is false for a null worker, so a missing engine yields null here. The
		// recognition methods do not consult areEnginesAvailable(), so they work whether or not
		// the language was found.
		if (worker instanceof IEngineRecoAudio)
		{
			return(((IEngineRecoAudio)worker).recoGetPronunciationFromRecording(strAudioFilePath, fromFile));
		}
		else
		{
			return(null);
		}
	}
     
  
  //---------------------------------------------------------------------------
  /**
	 * asks engine for Pronunciations from given file name
	 * returns Pronunciations as array of Strings or null
	 */
	 
	public String[] getRecoPronunciations(String wavFile, boolean fromFile)
  {
  	if (worker instanceof IEngineRecoPronunciations)
  	{
  		// A null worker also returns null here through the instanceof test.
  		return((IEngineRecoPronunciations)worker).recoGetPronunciations(wavFile, fromFile);
  	}
  	else
  	{
    	return null;
    }
  }   
  

  //---------------------------------------------------------------------------
  /**
	 * asks worker engine for SNLK pronunciations if phoneset supports
	 * returns null if not supported or the lookup failed
   */
   
  public String[] getSNLKPronunciations(String strSpelling)
  {	 
	  if (worker != null && worker instanceof IEngineSNLK)
	  {
		  try
		  {
		  	return(((IEngineSNLK)worker).getSNLKPronunciations(strSpelling));
		  }
		  catch (Exception e) {}
	  }
	  return null;
  } 

  //---------------------------------------------------------------------------
  /**
   * returns the ECI pronunciation associated with a given spelling.
 	 * returns the spelling unchanged if the lookup is not possible or failed.
 	 * accepts spelling
   */
       
  public String getSPRPhoneme( String theWord )
  {
		if (areEnginesAvailable())
		{
	  	try 
	  	{ 
	  		if( worker instanceof IEngineSynthPronunciations )
	  		{
		  		String strSPR = ((IEngineSynthPronunciations)worker).synthGetSPRPhoneme( theWord );
		  		// The same single retry on an empty result as in getPhoneme.
		  		if ( strSPR.length() == 0 )
		  		{
			  		strSPR = ((IEngineSynthPronunciations)worker).synthGetSPRPhoneme( theWord );
			  	}
					// The result is returned without delimiters; saySPR adds them again before
					// speaking.
					if (((IEngineSynthPronunciations)worker).hasSPRDelimiters(strSPR))
					{
						strSPR = ((IEngineSynthPronunciations)worker).removeSPRDelimiters(strSPR);
					}
		  		return strSPR;
		  	}
		  	else if (worker instanceof IEngineSynthIPA)
		  	{
		  		// for engines that don't provide SPR, convert from IPA to SPR
		  		String strIPA = ((IEngineSynthIPA)worker).synthGetPhoneme( theWord );
		  		// If the engine cannot convert, convertIPAtoECI returns the IPA string unchanged.
		  		return(convertIPAtoECI(strIPA));
		  	}
	  	}
	  	catch (Exception e) {}
	  } 
    // This is also reached when the engine implements neither pronunciation interface.
    return theWord;
  }  
 
  //---------------------------------------------------------------------------
  /**
   * initializes example statement
   */
     
  public void initExamples()
  {
  	if (worker != null && worker instanceof IEngineIPA)
  	{
			((IEngineIPA) worker).initExamples();
		}
	}         
	
	//---------------------------------------------------------------------------
	/**
	* setup speech recognizer
	*/
	
	public boolean initializeRecognizer()
	{
		boolean fReturn = false;

		if ((null != worker) && (worker instanceof IEngineReco))
		{
			try
			{
				// Any exception from the engine leaves the result false; callers only see the
				// boolean.
				fReturn = ((IEngineReco)worker).recoInitialize();
			}
			catch (Exception e)
			{} // There is no notifcation of an error right now
		}
		  
		return(fReturn);
	}



	//---------------------------------------------------------------------------
	/**
	* set up speech synthesizer
	*/
	
	public boolean initializeSynthesizer()
	{
		boolean fReturn = false;

	  // Set up the Text to Speech engine
		if ((null != worker) && (worker instanceof IEngineSynth))
		{
			try
			{
				// Any exception from the engine leaves the result false; callers only see the
				// boolean.
				fReturn = ((IEngineSynth)worker).synthInitialize();
			}
			catch (Exception e)
			{} // There is no notifcation of an error right now
		}

	 	return(fReturn);
	}   
       
  
  //---------------------------------------------------------------------------
  /**
 	* asks wrapped language(locale) if it's 'Language'
 	*/
 	
	public boolean isLanguage(String theLanguage)
	{
		return(EngineInterface.isLanguage(getLocale(), theLanguage));
	}	

  //---------------------------------------------------------------------------
  /**
 	 * asks wrapped language(locale) if it's 'Locale'
 	 */
 	
	public boolean isLocale(String theLanguage, String theCountry, boolean treatVariantsAsSame)
	{
		return(EngineInterface.isLocale(getLocale(), theLanguage, theCountry, treatVariantsAsSame));
	}	
     
	//---------------------------------------------------------------------------
	/**
 	* asks wrapped language(locale) if it's Asian Pacific
 	*/
 	
	public boolean isLocaleAP()
	{
  	return(EngineInterface.isLocaleAP(getLocale()));
	}
 

	//---------------------------------------------------------------------------
	/**
 	* asks wrapped language(locale) if it's Cantonese
 	*/

	public boolean isLocaleCantonese()
	{
 		return(EngineInterface.isLocaleCantonese(getLocale()));
	}


	//---------------------------------------------------------------------------
	/**
 	* asks wrapped language(locale) if it's Chinese
 	*/

	public boolean isLocaleChinese()
	{
 		return(EngineInterface.isLocaleChinese(getLocale()));
	}


	//---------------------------------------------------------------------------
	/**
 	* asks wrapped language(locale) if it's Japanese
 	*/

	public boolean isLocaleJapanese()
	{
		return(EngineInterface.isLocaleJapanese(getLocale()));
	}

  //---------------------------------------------------------------------------
  /**
   * check if recognizer exists and is ready
   *
   * @return boolean
   */
 			
	public boolean isRecognizerAvailable()
	{
    if (worker != null && worker instanceof IEngineReco)
    {
		  return(((IEngineReco)worker).recoIsAvailable());
    }
    return(false);
	}         


	//---------------------------------------------------------------------------
  /**
   * check if synthesizer exists and is ready
   *
   * @return boolean
   */
    
	public boolean isSynthesizerAvailable()
	{
	  // The log below is written only when the language or the synthesis interface is missing. A
	  // false returned by synthIsAvailable() itself is not logged.
	  if (areEnginesAvailable() && worker instanceof IEngineSynth)
	     return(((IEngineSynth)worker).synthIsAvailable()); // and return the value returned.
	  
	  Log.log(this, "Language not available for TTS: "+getLocale());
	  return false;
	} 

  //---------------------------------------------------------------------------
  /**
  * asks the engine to advance to the next example in its example table,
  * and returns whether one was found.
  */ 
  
	public boolean nextExample()
	{
		boolean foundMoreExamples;
		
  	if (worker != null && worker instanceof IEngineIPA)
		{
			foundMoreExamples = ((IEngineIPA)worker).nextExample();
		}
		else
		{							// no examples, or no more examples
			foundMoreExamples = false;
			// These fields are cleared only on this path, never after the engine itself runs out
			// of examples.
			enumeration = null;
			example = null;
		}	
		return(foundMoreExamples);
	}
 

  //---------------------------------------------------------------------------
  /**
 	 * calls reco engine to play back previous recording
 	 */

	public int playRecording()
	{
		// The worker must implement IEngineRecoAudio, or this cast throws;
		// supportsPronunciationFromAudio() tests for it.
		return(((IEngineRecoAudio)worker).recoPlayRecording());
	}


	//---------------------------------------------------------------------------
  /**
  * check if engines ask to use sounds-like (SNLK) instead of IPA
   *
   * @return boolean
   */
    
	public boolean prefersSNLK()
	{
	  if (worker != null && worker instanceof IEngineSNLK)
	     return(((IEngineSNLK)worker).prefersSNLK(getLocale())); // and return the value returned.
	  
	  return(false);
	} 

  //---------------------------------------------------------------------------
  /**
   * close engine
   */
 			
	public void resetRecognizer()
	{
		if ((null != worker) && (worker instanceof IEngineReco))
		{
			try
			{
				((IEngineReco)worker).recoClose();
			}
			catch (Exception e)
			{} // There is no notifcation of an error right now
		}
	}


	//---------------------------------------------------------------------------
  /**
   * close engine
   */
    
 	public void resetSynthesizer()
	{
		if ((null != worker) && (worker instanceof IEngineSynth))
		{
			try
			{
				((IEngineSynth)worker).synthClose();
			}
			catch (Exception e)
			{} // There is no notifcation of an error right now
		}
	}


	//---------------------------------------------------------------------------
  /**
   * send IPA to the synthesizer for audio output using late-binding form of
   * synth speech.. for those engines that use it
   */

	public void sayIPA( String strIPAString )
	{
		if (areEnginesAvailable() && worker instanceof IEngineSynthIPA)
		{
			try 
			{ 
				((IEngineSynthIPA)worker).synthSayIPA( strIPAString );
			}
			catch (EngineNotFoundException e)
			{
				Log.log(this, "Failure sending IPA for audio output:"+e.getMessage());
			}
		}
		else
		{
			Log.log(this, "TTS engine not available");
		}
	}

	//---------------------------------------------------------------------------
  /**
   * send sounds-like to the synthesizer for audio output using late-binding form of
   * synth speech.. for those engines that use it
   * if IEngineSynthSNLK is not implemented, send it for audio output as if it's text
   */

	public void saySNLK( String strSNLKString )
	{
		if (areEnginesAvailable())
		{
			if (worker instanceof IEngineSynthSNLK)
			{
		  		try 
		  		{ 
				  	((IEngineSynthSNLK)worker).synthSaySNLK( strSNLKString );  
		  	}
		  	catch (EngineNotFoundException e)
		  	{
		  		Log.log(this, "Failure sending sounds-like for audio output:"+e.getMessage());
		  	}
	  	}
	  	else if (worker instanceof IEngineSynth)
	  	{
	  		try 
	  		{ 
		  		((IEngineSynth)worker).synthSayText( strSNLKString ); 
		  	}
		  	catch (EngineNotFoundException e)
		  	{
		  		Log.log(this, "Failure sending sounds-like as text for audio output:"+e.getMessage());
		  	}
	  	}
	  	else
	  	{
	  		Log.log(this, "Could not send sounds-like to TTS engine for playback");
	  	}
		}
		else
		{
			Log.log(this, "TTS engine not available");
		}
	}


  //---------------------------------------------------------------------------
  /**
   * send SPR to the synthesizer for audio output using late-binding form of
   * synth speech.. for those engines that use it
   */

	public void saySPR( String strSPRString )
	{
  		if (areEnginesAvailable())
  		{
	  		try 
	  		{ 
		  		if( worker instanceof IEngineSynthPronunciations )
		  		{
		  			// Delimiters are added only when they are missing, so already delimited input
		  			// is not wrapped twice.
		  			if (! ((IEngineSynthPronunciations)worker).hasSPRDelimiters(strSPRString))
		  			{
		  				strSPRString = ((IEngineSynthPronunciations)worker).addSPRDelimiters(strSPRString);
		  			}
		  			((IEngineSynthPronunciations)worker).synthSaySPR( strSPRString );
		  		}
		  		else if (worker instanceof IEngineSynthIPA)
		  		{
		  			// Without an IPA conversion interface, convertECItoIPA returns the SPR string
		  			// unchanged, and that string is what gets passed on. If the engine implements
		  			// neither interface, nothing is spoken and nothing is logged.
		  			String strIPAString = convertECItoIPA(strSPRString);
		  			((IEngineSynthIPA)worker).synthSayIPA( strIPAString ); 
		  		}
	  	}
  		catch (EngineNotFoundException e)
  		{
	  		Log.log(this, "Failure sending SPR for audio output:"+e.getMessage());
	  	}
  	}
  	else
  	{
  		Log.log(this, "TTS engine not available");
  	}
	}


	//---------------------------------------------------------------------------
  /**
   * send text to the synthesizer for audio output using late-binding form of 
   * synth speech.. for those engines that use it
   */

 	public void sayText( String strTextString )
	{
		if (areEnginesAvailable() && worker instanceof IEngineSynth)
		{
			// Japanese needs to strip out the '^' boundary characters
			if (isLocaleJapanese())
			{
				int carat = strTextString.indexOf( '^' );
				// After a '^' is removed, the next character moves into the same index, so the
				// search restarts there. For example, "a^^b" becomes "a^b" and then "ab".
				while (carat != -1)
				{
					strTextString = strTextString.substring(0,carat) + strTextString.substring(carat+1);
					carat = strTextString.indexOf('^', carat);
				}
			}
			
			try 
			{ 
				((IEngineSynth)worker).synthSayText(strTextString);  
			}
			catch (EngineNotFoundException e)
			{
	  			Log.log(this, "Failure sending text for audio output:"+e.getMessage());
	  		}
		}
		else
		{
			Log.log(this, "TTS engine not available");
		}
	}
	 

	//---------------------------------------------------------------------------
	/**
	 * establishes who will receive notification that the recognizer is done
	 * recording or playing wave files
	 *
	 * @param listener specifies the container that will receive the notifications
	 */
	 
	public void setListener(LexiconRecorder listener)
	{
		// The engine is handed this wrapper only while a listener is set. Passing null detaches
		// it, so engine callbacks stop reaching donePlaying and doneRecording. The worker must
		// implement IEngineRecoAudio, or the cast throws.
		this.listener = listener;
		((IEngineRecoAudio)worker).setEngineListener(this.listener==null?null:this);
	}


  //---------------------------------------------------------------------------
  /**
 	 * calls engine to start recording a wave file
 	 *
 	 * @param wavefile contains the name of the wave file to be recorded
 	 */

	public int startRecording(String wavefile)
	{
		// Same precondition as playRecording: the worker must implement IEngineRecoAudio.
		return(((IEngineRecoAudio)worker).recoStartRecording(wavefile));
	}


	//---------------------------------------------------------------------------
  /**
 	 * calls engine to terminate the playing of a wave file
 	 */

	public int stopPlaying()
	{
		// Same precondition as playRecording: the worker must implement IEngineRecoAudio.
		return(((IEngineRecoAudio)worker).recoStopPlaying());
	}


	//---------------------------------------------------------------------------
  /**
 	 *  calls engine to terminate the recording of a wave file
 	 */
 		
	public int stopRecording()
	{
		// Same precondition as playRecording: the worker must implement IEngineRecoAudio.
		return(((IEngineRecoAudio)worker).recoStopRecording());
	}


	//---------------------------------------------------------------------------
	/**
 	* asks worker language if supportsIPA
 	*/
 	
	public boolean supportsIPA()
	{
		if (worker != null)
		{
			return(worker instanceof IEngineIPA);
		}
		else
		{
			return(false);
		}
	}
 
   
  //---------------------------------------------------------------------------
  /**
	* check if recognizer supports Pronunciation production
	*/
	
	public boolean supportsPronunciationFromAudio()
  {
	  if (worker != null)
		{
			return(worker instanceof IEngineRecoAudio);
		}
		else
		{
			return(false);
		}
	} 


	//---------------------------------------------------------------------------
	/**
 	* asks worker language if supportsPronunciationFromAudioFile
 	*/
 	
	public boolean supportsPronunciationFromAudioFile()
	{
		if (worker != null)
		{
			// This is true only when the engine both implements IEngineRecoAudio and reports file
			// support. Microphone support alone is covered by supportsPronunciationFromAudio.
			return(worker instanceof IEngineRecoAudio && ((IEngineRecoAudio)worker).supportsPronunciationFromAudioFile());
		}
		else
		{
			return(false);
		}
	}


	//---------------------------------------------------------------------------
  /**
	* checks if engine supports speech recognition
	*/
	
	public boolean supportsReco()
  {
	  if (worker != null)
		{
			return(worker instanceof IEngineReco);
		}
		else
		{
			return(false);
		}
	}   
   

  //---------------------------------------------------------------------------
  /**
	* check if recognizer supports Pronunciation production
	*/
	
	public boolean supportsRecoPronunciations()
  {
	  if (worker != null)
		{
			return(worker instanceof IEngineRecoPronunciations);
		}
		else
		{
			return(false);
		}
	} 


 	//---------------------------------------------------------------------------
	/**
 	* asks worker language if supportsSPR
 	*/
 	
	public boolean supportsSPR()
	{
		if (worker != null)
		{
			return(worker instanceof IEngineSynthPhonology);
		}
		else
		{
			return(false);
		}
	}
       

 	//---------------------------------------------------------------------------
	/**
 	* asks worker language if supportsTTS
 	*/
 	
	public boolean supportsTTS()
	{
  	if (worker != null)
		{
			return(worker instanceof IEngineSynth);
		}
		else
		{
			return(false);
		}
	}

  //---------------------------------------------------------------------------
  /**
   * asks if engine is a IEngineSynthAudio and, if it is, asks it if supportsTTStoAudioStream
   */
   
  public boolean supportsTTSAudioStream()
  {
  	if (worker != null)
  	{
  		return (worker instanceof IEngineSynthAudio && ((IEngineSynthAudio)worker).supportsTTStoAudioStream());
  	}
  	else
  	{
  		return(false);
  	}
  }
    
	//---------------------------------------------------------------------------
  /**
	* check if synthesizer supports Pronunciation consumption
	*/
	
	public boolean supportsTTSPronunciations()
  {
	  if (worker != null)
		{
			return(worker instanceof IEngineSynthPronunciations);
		}
		else
		{
			return(false);
		}
	} 

	//---------------------------------------------------------------------------
	/**
 	* asks worker language if supportsTTSwithIPA
 	*/
 	
	public boolean supportsTTSwithIPA()
	{
		if (worker != null)
		{
			return(worker instanceof IEngineSynthIPA);
		}
		else
		{
			return(false);
		}
	}
     

  //---------------------------------------------------------------------------
  /**
   * asks if engine is a IEngineSynthAudio and, if it is, asks it if supportsTTStoFile
   */
   
  public boolean supportsTTStoFile()
  {
  	if (worker != null)
  	{
  		return (worker instanceof IEngineSynthAudio && ((IEngineSynthAudio)worker).supportsTTStoFile());
  	}
  	else
  	{
  		return(false);
  	}
  }
    
  //---------------------------------------------------------------------------
  /**
   * asks wrapped language(locale) if it wants IPA
   */
 	
	public boolean wantsIPA()
	{
		return(!isLocaleAP());
	}
}
