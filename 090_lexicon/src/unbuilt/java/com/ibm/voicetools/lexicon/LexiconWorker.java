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
import com.ibm.voicetools.engines.IPATable.Example;
import com.ibm.voicetools.ide.Log;

import java.util.Enumeration;
import java.util.Locale;

/**
 * Gives access to a voice engine for the lexicon tools.
 * Requests for recognition and synthesis are made through this object.
 */
public class LexiconWorker implements EngineListener
{
	private EngineInterface worker;
	private Locale engineLocale;
	private Enumeration enumeration;
	private Example example;
	private boolean bSDKLanguageInstalled = true;
	private LexiconRecorder listener = null;
	
	
	/**
	 * Creates a voice worker for the selected voice engine.
	 */
	public LexiconWorker(EngineInterface worker, Locale lang)
	{
		this.worker = worker;
		engineLocale = lang;
		String currLangName = engineLocale.toString();
		Locale[] sdkLangs = this.worker.getLocales();
		// Stays false when the engine reports no locales, and areEnginesAvailable() then reports
		// false even with a worker.
		bSDKLanguageInstalled = false;
		if (sdkLangs != null && sdkLangs.length > 0) {
			for(int i = 0; i < sdkLangs.length; ++ i) {
				// The match is by exact Locale.toString(), so "en_US" does not match an engine
				// locale of "en" or "en_US_x".
				if (currLangName.compareTo(sdkLangs[i].toString()) == 0) bSDKLanguageInstalled = true;
			}
		}
	}

	/**
	 * Determines if an appropriate engine is available for this lexicon.
	 */
	public boolean areEnginesAvailable()
	{
		return (worker != null && bSDKLanguageInstalled);
	}


	/**
	 * Determines if new words can be added to the current editor.
	 */
	public boolean canAddWord()
	{
		// Adding words is refused for AP locales, and wantsIPA() uses the same test.
		return !isLocaleAP();
	}
	

	/**
	 * Converts the specified phoneme to the
	 * specified result type by calling the appropriate conversion method; if the
	 * result type is the same as the input type the original string is returned.
	 * Types: 1 = VXML, 16 = PPL, 32 = ECI.
	 */
	public String convert(String inPhon, int fromType, int toType)
	{
		if (fromType == toType)
			return inPhon;
			
		if (fromType == 1)
		{
			if (toType == 16)
				return convertVXMLtoPPL(inPhon);
			if (toType == 32)
				return convertVXMLtoECI(inPhon);
		}
		else if (fromType == 16)
		{
			if (toType == 1)
				return convertPPLtoVXML(inPhon);
			if (toType == 32)
				return convertPPLtoECI(inPhon);
		}
		else if (fromType == 32)
		{
			if (toType == 1)
				return convertECItoVXML(inPhon);
			if (toType == 16)
				return convertECItoPPL(inPhon);
		}
		// Unlike the single-step converters, which hand back their input when they cannot convert,
		// an unsupported type or pair (including 8) returns null.
		return null;
	}


	/**
	 * Converts the specified ECI phoneme to the
	 * IPA symbol that represents it.
	 */
	public String convertECItoIPA(String eciStr)
	{
		if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
		{
			String ret = eciStr;
			// Engine failures are absorbed, so a caller cannot tell a failed conversion from one
			// that returned its input; this holds for all the single-string converters.
			try
			{
				ret = ((IEngineIPAPhonologyConversion)worker).convertSPRtoIPA(eciStr);
			}
			catch (Exception ex)
			{
				return eciStr;
			}
			return ret;
		}
		return eciStr;  // no conversion could be made
	}


	/**
	 * Converts the specified ECI phoneme to the
	 * Plain ASCII phoneme that represents it.
	 */
	public String convertECItoPPL(String eciStr)
	{
		if (worker != null && worker instanceof IEnginePhonologyConversion)
		{
			String ret = eciStr;
			try
			{
				ret = ((IEnginePhonologyConversion)worker).convertSPRtoBSF(eciStr);
			}
			catch (Exception ex)
			{
				return eciStr;
			}
			return ret;
		}
		return eciStr;  // no conversion could be made
	}


	/**
	 * Converts the specified ECI phoneme to the
	 * VoiceXML phoneme that represents it.  This is done
	 * by getting the IPA symbol for the eci phoneme, and
	 * then converting that to VoiceXML.
	 */
	public String convertECItoVXML(String eciStr)
	{
		return convertIPAtoVXML(convertECItoIPA(eciStr));
	}


	/**
	 * Converts the specified IPA symbol to the
	 * ECI phoneme that represents it.
	 */
	public String convertIPAtoECI(String ipaStr)
	{
		if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
		{
			String ret = ipaStr;
			try
			{
				ret = ((IEngineIPAPhonologyConversion)worker).convertIPAtoSPR(ipaStr);
			}
			catch (Exception ex)
			{
				return ipaStr; 
			}
			return ret;
		}
		return ipaStr; // no conversion could be made
	}


	/**
	 * Converts the specified IPA symbol to the
	 * Plain ASCII phoneme that represents it.
	 * Trailing blanks and '|' characters are removed.
	 */
	public String convertIPAtoPPL(String ipaStr)
	{
		if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
		{
			String ret = ipaStr;
			try
			{
				ret = ((IEngineIPAPhonologyConversion)worker).convertIPAtoBSF(ipaStr);
				int len = ret.length();
				if (len > 0)
				{
					len--;
					char ch = ret.charAt(len);
					// Strips any run of trailing ' ' and '|': "ab |" becomes "ab", and " |"
					// becomes the empty string.
					while (ch == ' ' || ch == '|')
					{
						ret = ret.substring(0,len);
						// Stops once the string is empty, so charAt is never called on index -1.
						if (len-- == 0)
							break;
						ch = ret.charAt(len);
					}
				}
			}
			catch (Exception ex)
			{
				return ipaStr; 
			}
			return ret;
		}
		return ipaStr; // no conversion could be made
	}


	/**
	 * Converts the specified IPA symbol to the VoiceXML
	 * format that represents it.
	 * <BR>All ASCII values (up to 127) are returned directly.  
	 * <BR>Other characters are represented in the VXML 'xml' format, 
	 * 		'&#'+value+';'.
	 * <BR>For anything above the ASCII range, the returned string is 
	 * 		'&#xxxx;' where xxxx represents the decimal value of
	 * 		the Unicode character.
	 */
	public String convertIPAtoVXML(String ipaStr)
	{
		char ch;
		String vxml =  "";
		for (int i = 0; i < ipaStr.length(); i++)
		{
			ch = ipaStr.charAt(i);
			if (ch < 0x80)
				vxml = vxml + ch;
			else
			{
				// Each UTF-16 char above 0x7F becomes a decimal entity, e.g. U+0259 gives
				// "&#601;", the form convertVXMLtoIPA reads back; a character outside the BMP
				// comes out as two entities, one per surrogate.
				vxml = vxml + "&#" + Integer.toString(ch) + ";";
			}
		}
		return vxml;
	}


	/**
	 * Converts the pronunciation of the lexicon entry to the desired phoneme type.
	 * The pronunciation is converted to IPA first; if the entry has no phonology
	 * type, the IPA is taken from the spelled word. The IPA string is then turned
	 * into the target type.
	 * @param targetType Determines which type of translation is required from 
	 * 					the original source.  Possible values are VXML (1), PPL (16) and ECI (32).
	 * @exception EngineNotFoundException Thrown if no engine is available to
	 * 					get the pronunciation of the spelled word
	 */
	public String convertPhonology(com.ibm.voicetools.lexicon.Lexicon lexicon, int targetType)
		throws EngineNotFoundException
	{
		String ipa = "";
		// Types 1, 16 and 32 are phoneme strings, and 8 is sent through getPhoneme; any other
		// positive type leaves ipa empty, and that empty string is still passed to the target
		// conversion.
		int fromType = lexicon.getPhonologyType();
		String phon = lexicon.getPronunciationString();

		if (fromType != targetType)
		{
			// first convert to IPA, and then to the correct SPR type
			if (fromType > 0)
			{
				if (fromType == 1)
					ipa = convertVXMLtoIPA(phon);
				
				else if (fromType == 16)
					ipa = convertPPLtoIPA(phon);
				
				else if (fromType == 32)
					ipa = convertECItoIPA(phon);
				
				else if (fromType == 8)
					ipa = getPhoneme(phon);
			}
			else if (lexicon.getSpelledWord().length() > 0)
			{
				String spelledWord = lexicon.getSpelledWord();
				if (worker != null)
				{
					ipa = getPhoneme(spelledWord);
				}
				else
				{
					String noEngineAvail = LexiconManager.getResourceString("LexiconManager.exceptionNoTTSEngine");

					// Thrown only when a spelled word has to be pronounced and there is no worker.
					throw new EngineNotFoundException(noEngineAvail);
				}
			}
		}
		else
			return phon;

		// A target other than 1, 16 or 32 returns the intermediate IPA unchanged.
		if (targetType == 1)
			ipa = convertIPAtoVXML(ipa);
		else if (targetType == 16)
			ipa = convertIPAtoPPL(ipa);
		else if (targetType == 32)
			ipa = convertIPAtoECI(ipa);

		return ipa;
	}


	/** 
	 * Converts the specified Plain ASCII phoneme string to the
	 * ECI phoneme string that represents it.
	 */
	public String convertPPLtoECI(String pplStr)
	{
		if (worker != null && worker instanceof IEnginePhonologyConversion)
		{
			String ret = pplStr;
			try
			{
				ret = ((IEnginePhonologyConversion)worker).convertBSFtoSPR(pplStr);
			}
			catch (Exception ex)
			{
				return pplStr;
			}
			return ret;
		}
		return pplStr; // no conversion could be made
	}


	/**
	 * Converts the specified Plain ASCII phoneme to the
	 * IPA symbol that represents it.
	 */
	public String convertPPLtoIPA(String pplStr)
	{
		if (worker != null && worker instanceof IEngineIPAPhonologyConversion)
		{
			String ret = pplStr;
			try
			{
				ret = ((IEngineIPAPhonologyConversion)worker).convertBSFtoIPA(pplStr);
			}
			catch (Exception ex)
			{
				return pplStr;
			}
			return ret;
		}
		return pplStr; // no conversion could be made
	}


	/**
	 * Converts the specified Plain ASCII phoneme to the
	 * VoiceXML phoneme that represents it.  This is done
	 * by getting the IPA symbol for the pplstr, and
	 * then converting that to VoiceXML.
	 */
	public String convertPPLtoVXML(String pplStr)
	{
		return convertIPAtoVXML(convertPPLtoIPA(pplStr));
	}
	

	/**
	 * Converts the specified SNLK string into SPR strings.
	 * Returns null if no conversion could be made.
	 */
	public String[] convertSNLKtoSPR(String snlkStr)
	{
		if (worker != null && worker instanceof IEngineSNLKPhonologyConversion)
		{
			String[] ret = null;
			try
			{
				ret = ((IEngineSNLKPhonologyConversion)worker).convertSNLKtoSPR(snlkStr);
			}
			catch (Exception ex)
			{
				// The SNLK converters return null on failure rather than the input, since their
				// result is an array.
				return null;
			}
			return ret;
		}
		return null; // no conversion could be made
	}


	/**
	 * Converts the specified SNLK string into BSF strings.
	 * Returns null if no conversion could be made.
	 */
	public String[] convertSNLKtoBSF(String snlkStr)
	{
		if (worker != null && worker instanceof IEngineSNLKPhonologyConversion)
		{
			String[] ret = null;
			try
			{
				ret = ((IEngineSNLKPhonologyConversion)worker).convertSNLKtoBSF(snlkStr);
			}
			catch (Exception ex)
			{
				return null;
			}
			return ret;
		}
		return null; // no conversion could be made
	}


	/**
	 * Converts the specified VoiceXML phoneme to the
	 * ECI phoneme that represents it.  This is done
	 * by getting the IPA symbol for the VoiceXML phoneme, and
	 * then converting that to ECI.
	 */
	public String convertVXMLtoECI(String vxmlStr)
	{
		return convertIPAtoECI(convertVXMLtoIPA(vxmlStr));
	}


	/**
	 * Converts the VXML phoneme to the IPA symbol that represents it.
	 * VoiceXML phonemes for ASCII characters settings are returned directly.
	 * <BR>For VoiceXML phonemes for other characters, the following format 
	 * is assumed:
	 * 		'&#'+value+';' where value is the integer representation of the character.
	 */
	public String convertVXMLtoIPA(String vxmlStr)
	{
		char ch;
		String value = "";
		String ipa = "";
		boolean bParsed = true;
		for (int i = 0; i < vxmlStr.length(); i++)
		{
			bParsed = false;
			ch = vxmlStr.charAt(i);
			// The '&' needs at least three characters after it, which is the shortest entity
			// "&#n;"; an '&' nearer the end is copied as is.
			if (ch == '&' && i < vxmlStr.length() - 3)
			{
				if (vxmlStr.charAt(i+1) == '#')
				{
					boolean validVal = false;
					value = "";
					int j;
					for (j = i + 2; j < vxmlStr.length(); j++)
					{
						char digit = vxmlStr.charAt(j);
						if (digit == ';')
						{
							validVal = true;
							break;
						}
						if (digit >= '0' && digit <= '9')
							value = value + digit;
						else
						{
							value = "";
							break;
						}
					}
					if (validVal && value.length() > 0)
					{
						// The digits are read as a decimal code point, so "&#601;" yields U+0259;
						// hexadecimal "&#x...;" is not recognised, because 'x' is not a digit.
						ch = (char)Integer.parseInt(value);
						ipa = ipa + ch;
						// i lands on the ';', and the loop's i++ then moves past the whole entity.
						i = j;
						bParsed = true;
					}
				}

				// A malformed reference such as "&#ab;" or "&#;" keeps the '&' literally, and
				// scanning resumes at the next character, so the rest is copied unchanged.
				if (!bParsed)
					ipa = ipa + ch;
			}
			else
				ipa = ipa + ch;
		}
		return ipa;
	}


	/**
	 * Converts the specified VoiceXML phoneme to the
	 * Plain ASCII phoneme that represents it.  This is done
	 * by getting the IPA symbol for the vxmlstr, and
	 * then converting that to PPL.
	 */
	public String convertVXMLtoPPL(String vxmlStr)
	{
		return convertIPAtoPPL(convertVXMLtoIPA(vxmlStr));
	}


	/**
	 * Notification by engine as current playback operation is completed.
	 * The registered listener, if any, is notified.
	 */
	public boolean donePlaying(boolean success)
	{
		if (listener != null)
		{
			// Engine callbacks are forwarded to the recorder; with none registered they return
			// false.
			return listener.donePlaying(success);
		}
		return false;
	}


	/**
	 * Notification by engine as current recording operation is completed.
	 * The registered listener, if any, is notified.
	 */
	public boolean doneRecording(boolean success)
	{
		if (listener != null)
		{
			return listener.doneRecording(success);
		}
		return false;
	}


	/**
	 * Asks the IPA engine whether the current example is empty.
	 * Returns true if the engine does not support IPA.
	 */
	public boolean emptyExample()
	{
		// Defaults to true so example loops end at once on engines without IPA support.
		boolean retVal = true;
		if (worker != null && worker instanceof IEngineIPA)
		{
			retVal = ((IEngineIPA)worker).emptyExample();
		}
		return retVal;
	}


	/**
	 * Returns the IPA equivalent of the current example.
	 */
	public String getExampleIPA()
	{
		String ipa = "-";
		// The cast needs an engine that implements IEngineIPA, so the "-" default is always
		// replaced; the same applies in getExampleText.
		ipa = ((IEngineIPA)worker).getExampleIPA();
		return ipa;
	}


	/**
	 * Returns the word that the current example represents.
	 */
	public String getExampleText()
	{
		String word = "-";
		word = ((IEngineIPA)worker).getExampleText();
		return word;
	}


	/**
	 * Gets the Locale that this worker can synthesize/recognize.
	 */
	public Locale getLocale()
	{
		return engineLocale;
	}


	/**
	 * Gets the IPA phoneme for the specified text.
	 */
	public String getPhoneme(String text)
	{
		String phoneme = text;
		// Needs both an installed language and IPA synthesis; otherwise, or on an engine error,
		// the input text is returned as its own phoneme.
		if (areEnginesAvailable() && worker instanceof IEngineSynthIPA)
		{
			try
			{
				phoneme = ((IEngineSynthIPA)worker).synthGetPhoneme(text);
				// An empty first result is retried once with the same text; a second empty result
				// is returned as is.
				if (phoneme.length() == 0)
					phoneme = ((IEngineSynthIPA)worker).synthGetPhoneme(text);
			}
			catch (Exception ex)
			{
				return text;
			}
		}
		return phoneme;
	}


	/**
	 * Gets the pronunciation of the specified recording,
	 * using the recognition engine.
	 */
	public String getPronunciationFromRecording(String audio, boolean verbose)
	{
		// Returns null when the engine cannot recognise from audio; no null check on worker is
		// needed, as instanceof is false for null.
		if (worker instanceof IEngineRecoAudio)
			return ((IEngineRecoAudio)worker).recoGetPronunciationFromRecording(audio, verbose);
		return null;
	}


	/**
	 * Retrieves a list of pronunciations for the specified text.
	 */
	public String[] getRecoPronunciations(String wordToAddRecoSPR, boolean verbose)
	{
		if (worker instanceof IEngineRecoPronunciations)
			return ((IEngineRecoPronunciations)worker).recoGetPronunciations(wordToAddRecoSPR, verbose);
		return null;
	}


	/**
	 * Retrieves a list of sounds-like pronunciations for the specified text.
	 * Returns null on error or if the engine has no SNLK support.
	 */
	public String[] getSNLKPronunciations(String word)
	{
		if (worker != null && worker instanceof IEngineSNLK)
		{
			String[] ret = null;
			try
			{
				ret = ((IEngineSNLK)worker).getSNLKPronunciations(word);
			}
			catch (Exception ex)
			{
				return null;
			}
			return ret;
		}
		return null; // no SNLK support
	}


	/**
	 * Gets the SPR-type phoneme for the specified text.
	 * The SPR-type phoneme is returned without delimiters.
	 */
	public String getSPRPhoneme(String text)
	{
		String phoneme = text;
		if (areEnginesAvailable())
		{
			try
			{
				if (worker instanceof IEngineSynthPronunciations)
				{
					phoneme = ((IEngineSynthPronunciations)worker).synthGetSPRPhoneme(text);
					if (phoneme.length() == 0)
						phoneme = ((IEngineSynthPronunciations)worker).synthGetSPRPhoneme(text);
					// Delimiters are removed so callers always get a bare SPR string; saySPR adds
					// them back before speaking.
					if (((IEngineSynthPronunciations)worker).hasSPRDelimiters(phoneme))
						phoneme = ((IEngineSynthPronunciations)worker).removeSPRDelimiters(phoneme);
				}
				else if (worker instanceof IEngineSynthIPA)
					phoneme = convertIPAtoECI(((IEngineSynthIPA)worker).synthGetPhoneme(text));
				else
					return text;
			}
			catch (Exception ex)
			{
				return text;
			}
		}
		return phoneme;
	}


	/**
	 * Readies the ipa engine for getting sounds like examples.
	 */
	public void initExamples()
	{
		if (worker != null && worker instanceof IEngineIPA)
		{
			((IEngineIPA)worker).initExamples();
		}
	}


	/**
	 * Prepares the recognizer to be able to accept requests.
	 */
	public boolean initializeRecognizer()
	{
		if (worker instanceof IEngineReco)
		{
			try
			{
				// Any engine exception during start-up is reported as false, the same as an engine
				// without recognition.
				return ((IEngineReco)worker).recoInitialize();
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		return false;
	}


	/**
	 * Prepares the synthesizer to be able to accept requests.
	 */
	public boolean initializeSynthesizer()
	{
		if (worker instanceof IEngineSynth)
		{
			try
			{
				return ((IEngineSynth)worker).synthInitialize();
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		return false;
	}


	/**
	 * Determines if the current language matches the specified string.
	 */
	public boolean isLanguage(String sString)
	{
		return EngineInterface.isLanguage(getLocale(), sString);
	}


	/**
	 * Determines if the current lexicon's locale matches the specified strings.
	 */
	public boolean isLocale(String stringLanguage, String stringCountry,  boolean thisVariant)
	{
		return EngineInterface.isLocale(getLocale(), stringLanguage, stringCountry, thisVariant);
	}


	/**
	 * Determines if the current language is AP.
	 */
	public boolean isLocaleAP()
	{
		return EngineInterface.isLocaleAP(getLocale());
	}


	/**
	 * Determines if the current locale is Cantonese.
	 */
	public boolean isLocaleCantonese()
	{
		return EngineInterface.isLocaleCantonese(getLocale());
	}


	/**
	 * Checks if the current language is Chinese.
	 */
	public boolean isLocaleChinese()
	{
		return EngineInterface.isLocaleChinese(getLocale());
	}


	/**
	 * Determines if the current locale is Japanese.
	 */
	public boolean isLocaleJapanese()
	{
		return EngineInterface.isLocaleJapanese(getLocale());
	}


	/**
	 * Checks if the current engine is ready to accept recognition requests.
	 */ 
	public boolean isRecognizerAvailable()
	{
		if (worker != null && worker instanceof IEngineReco)
			return ((IEngineReco)worker).recoIsAvailable();
		return false;
	}


	/**
	 * Checks if the current engine is ready to accept synthesis requests.
	 */ 
	public boolean isSynthesizerAvailable()
	{
		// if they don't have the TTS language control, they can't use it.
		if (areEnginesAvailable() && worker instanceof IEngineSynth)
		{
			return ((IEngineSynth)worker).synthIsAvailable();
		}
		// Logged only when the language or the synth interface is missing; a false
		// synthIsAvailable() is returned silently.
		Log.log(this, "Language not available for TTS: " + getLocale());
		return false;
	}


	/**
	 * Moves the IPA engine to its next example; returns whether there was one.
	 */
	public boolean nextExample()
	{
		if (worker != null && worker instanceof IEngineIPA)
		{
			return ((IEngineIPA)worker).nextExample();
		}
		else
		{
			// Without an IPA engine the cached example state is cleared and iteration reports no
			// more examples.
			enumeration = null;
			example = null;
			return false;
		}
	}


	/**
	 * Commands the voice engine to play the recording that was last requested.
	 */
	public int playRecording()
	{
		// These audio calls cast without a check, so callers should confirm
		// supportsPronunciationFromAudio() first.
		return ((IEngineRecoAudio)worker).recoPlayRecording();
	}


	/**
	 * States whether the language prefers the snlk interface over text/ipa.
	 */
	public boolean prefersSNLK()
	{
		if (worker != null && worker instanceof IEngineSNLK)
		{
			return ((IEngineSNLK)worker).prefersSNLK(getLocale());
		}
		return false;
	}


	/**
	 * Closes the recognizer.
	 */
	public void resetRecognizer()
	{
		if (worker instanceof IEngineReco)
		{
			try
			{
				((IEngineReco)worker).recoClose();
			}
			catch (Exception ex) { }
		}
	}


	/**
	 * Closes the synthesizer.
	 */
	public void resetSynthesizer()
	{
		if (worker instanceof IEngineSynth)
		{
			try
			{
				((IEngineSynth)worker).synthClose();
			}
			catch (Exception ex) { }
		}
	}


	/**
	 * Commands the voice engine to speak the specified ipa phoneme to the audio output.
	 */
	public void sayIPA(String ipaphon)
	{
		if (areEnginesAvailable() && worker instanceof IEngineSynthIPA)
		{
			try
			{
				((IEngineSynthIPA)worker).synthSayIPA(ipaphon);
			}
			catch(EngineNotFoundException ex)
			{
				Log.log(this, "Failure sending IPA for audio output:" + ex.getMessage());
			}
		}
		else
		{
			Log.log(this, "TTS engine not available");
		}
	}


	/**
	 * Commands the voice engine to speak the specified snlk string to the audio output.
	 */
	public void saySNLK(String snlkStr)
	{
		if (areEnginesAvailable())
		{
			if (worker instanceof IEngineSynthSNLK)
			{
				try
				{
					((IEngineSynthSNLK)worker).synthSaySNLK(snlkStr);
				}
				catch(EngineNotFoundException ex)
				{
					Log.log(this, "Failure sending sounds-like for audio output:" + ex.getMessage());
				}
			}
			else if (worker instanceof IEngineSynth)
			{
				try
				{
					((IEngineSynth)worker).synthSayText(snlkStr);
				}
				catch(EngineNotFoundException ex)
				{
					Log.log(this, "Failure sending sounds-like as text for audio output:" + ex.getMessage());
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


	/**
	 * Commands the voice engine to speak the specified spr phoneme to the audio output.
	 */
	public void saySPR(String sprphon)
	{
		if (areEnginesAvailable())
		{
			try
			{
				if (worker instanceof IEngineSynthPronunciations)
				{
					// Adds delimiters only when they are missing, so bare strings from
					// getSPRPhoneme and delimited ones are both accepted.
					if (!((IEngineSynthPronunciations)worker).hasSPRDelimiters(sprphon))
						sprphon = ((IEngineSynthPronunciations)worker).addSPRDelimiters(sprphon);
					((IEngineSynthPronunciations)worker).synthSaySPR(sprphon);
				}
				else if (worker instanceof IEngineSynthIPA)
				{
					((IEngineSynthIPA)worker).synthSayIPA(convertECItoIPA(sprphon));
				}
			}
			catch(EngineNotFoundException ex)
			{
				Log.log(this, "Failure sending SPR for audio output:" + ex.getMessage());
			}
		}
		else
		{
			Log.log(this, "TTS engine not available");
		}
	}


	/**
	 * Commands the voice engine to speak the specified text.
	 */
	public void sayText(String text)
	{
		if (areEnginesAvailable() && worker instanceof IEngineSynth)
		{
			// remove any '^' markers from Japanese text
			if (isLocaleJapanese())
			{
				String newJapaneseText;
				int start = 0;
				int tisMarker;
				while ((tisMarker = text.indexOf('^', start)) != -1)
				{
					newJapaneseText = text.substring(0, tisMarker);
					// Removing the marker shifts the next character into index tisMarker, so the
					// search resumes there rather than one further; "a^^b" becomes "a^b" and then
					// "ab", with no marker skipped.
					newJapaneseText += text.substring(tisMarker+1);
					text = newJapaneseText;
					start = tisMarker;
				}
			}
			try
			{
				((IEngineSynth)worker).synthSayText(text);
			}
			catch(EngineNotFoundException ex)
			{
				Log.log(this, "Failure sending text for audio output:" + ex.getMessage());
			}
		}
		else
		{
			Log.log(this, "TTS engine not available");
		}
	}


	/**
	 * Registers a recorder as a listener to track voice record & playback
	 */
	public void setListener(LexiconRecorder listener)
	{
		// The worker is registered as the engine's listener only while a recorder is set, and null
		// detaches it; the cast needs an engine that implements IEngineRecoAudio.
		this.listener = listener;
		((IEngineRecoAudio)worker).setEngineListener((listener == null ? null : this));
	}


	/**
	 * Tells the recognizer to begin recording to the specified file.
	 */
	public int startRecording(String fileName)
	{
		return ((IEngineRecoAudio)worker).recoStartRecording(fileName);
	}


	/**
	 * Tells the recognizer to stop currently playing.
	 */
	public int stopPlaying()
	{
		return ((IEngineRecoAudio)worker).recoStopPlaying();
	}


	/**
	 * Tells the recognizer to stop current recording.
	 */
	public int stopRecording()
	{
		return ((IEngineRecoAudio)worker).recoStopRecording();
	}


	/**
	 * Determines if the current voice engine supports IPA pronunciations.
	 */
	public boolean supportsIPA()
	{
		// The null check is redundant for instanceof but kept in every supports method.
		if (worker != null)
			return (worker instanceof IEngineIPA);
		return false;
	}


	/**
	 * Determines if the current language's reco engine supports pronunciation determination.
	 */
	public boolean supportsPronunciationFromAudio()
	{
		if (worker != null)
			return (worker instanceof IEngineRecoAudio);
		return false;
	}


	/**
	 * Determines if the current language's reco engine supports pronunciation determination
	 * from an audio file.
	 */
	public boolean supportsPronunciationFromAudioFile()
	{
		if (worker != null)
		{
			// Both the interface and the engine's own capability flag must hold.
			if (worker instanceof IEngineRecoAudio)
				if (((IEngineRecoAudio)worker).supportsPronunciationFromAudioFile())
					return true;
			return false;
		}
		return false;
	}


	/**
	 * Determines if the current voice engine supports recognition of utterances.
	 */
	public boolean supportsReco()
	{
		if (worker != null)
			return (worker instanceof IEngineReco);
		return false;
	}


	/**
	 * Determines if the current voice engine supports pronunciations lists from a language.
	 */
	public boolean supportsRecoPronunciations()
	{
		if (worker != null)
			return (worker instanceof IEngineRecoPronunciations);
		return false;
	}


	/**
	 * Determines if the current voice engine supports SPR pronunciations.
	 */
	public boolean supportsSPR()
	{
		if (worker != null)
			return (worker instanceof IEngineSynthPhonology);
		return false;
	}


	/**
	 * Determines if the current voice engine supports synthesis (basically TTS) of utterances.
	 */
	public boolean supportsTTS()
	{
		if (worker != null)
			return (worker instanceof IEngineSynth);
		return false;
	}


	/**
	 * Determines if the current voice engine supports piping its audio output to an audio stream.
	 */
	public boolean supportsTTSAudioStream()
	{
		if (worker != null)
		{
			if (worker instanceof IEngineSynthAudio)
				if (((IEngineSynthAudio)worker).supportsTTStoAudioStream())
					return true;
			return false;
		}
		return false;
	}


	/**
	 * Determines if the current voice engine supports pronunciations from TTS.
	 */
	public boolean supportsTTSPronunciations()
	{
		if (worker != null)
			return (worker instanceof IEngineSynthPronunciations);
		return false;
	}


	/**
	 * Determines if the current voice engine supports TTS with IPA pronunciations.
	 */
	public boolean supportsTTSwithIPA()
	{
		if (worker != null)
			return (worker instanceof IEngineSynthIPA);
		return false;
	}


	/**
	 * Determines if the current voice engine supports piping its audio output to an audio file.
	 */
	public boolean supportsTTStoFile()
	{
		if (worker != null)
		{
			if (worker instanceof IEngineSynthAudio)
				if (((IEngineSynthAudio)worker).supportsTTStoFile())
					return true;
			return false;
		}
		return false;
	}


	/**
	 * Determines if IPA symbols are preferred over spr symbols for the current lexicon entry.
	 */
	public boolean wantsIPA()
	{
		return !isLocaleAP();
	}
}
