/*
 * Connects the toolkit's engine interface to speech servers for synthesis and recognition, and
 * converts pronunciations between phoneme notations. Synthesis runs through one MRCPSynthesizer
 * and recognition through one MRCPRecognizer; each is built from preference-store URLs and
 * encodings and kept in a field. Phoneme strings are converted by IPATable, with IPA as the middle
 * step between the synthesizer and recognizer notations. Sounds-like text is converted by
 * launching an external tool and reading its results from a shared output file. Callers must call
 * synthInitialize or getSynthesizer before the synth calls, recoInitialize before the reco calls,
 * and initExamples before nextExample.
 */
package com.ibm.voicetools.engines.mrcp;

import com.ibm.voice.server.pt.Rtp;
import com.ibm.voicetools.editor.lxml.ui.internal.writer.ASRLexiconWriter;
import com.ibm.voicetools.editor.lxml.ui.internal.writer.TTSLexiconWriter;
import com.ibm.voicetools.engines.EngineAudio;
import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineLocaleListener;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.IEngineIPAPhonologyConversion;
import com.ibm.voicetools.engines.IEngineLocale;
import com.ibm.voicetools.engines.IEnginePronunciations;
import com.ibm.voicetools.engines.IEngineRecoPronunciations;
import com.ibm.voicetools.engines.IEngineSNLKPhonologyConversion;
import com.ibm.voicetools.engines.IEngineSynthAudio;
import com.ibm.voicetools.engines.IEngineSynthIPA;
import com.ibm.voicetools.engines.IEngineSynthPronunciations;
import com.ibm.voicetools.engines.IEngineSynthSNLK;
import com.ibm.voicetools.engines.IPATable;
import com.ibm.voicetools.engines.IPATable.Example;
import com.ibm.voicetools.engines.Logger;
import com.ibm.voicetools.engines.mrcp.spi.MRCPRecognizer;
import com.ibm.voicetools.engines.mrcp.spi.MRCPSynthesizer;
import com.ibm.voicetools.engines.mrcp.ui.MRCPPreferencePage;
import com.ibm.voicetools.engines.registry.RegistryEngineLocale;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.engines.services.ISynthesisListener;
import com.ibm.voicetools.engines.services.ISynthesisResult;
import com.ibm.voicetools.engines.services.ISynthesizer;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

/**
 * Holds at most one synthesizer session and one recognizer session. Without a session, the calls
 * that need one throw EngineNotFoundException, return false or null, or answer true, depending on
 * the method.
 */
public class MRCPEngineWorker 
		extends EngineInterface
		implements IEngineSynthAudio, IEngineIPAPhonologyConversion,
			IEngineSNLKPhonologyConversion, IEngineSynthIPA, IEngineSynthSNLK,
			IEnginePronunciations, IEngineRecoPronunciations,
			IEngineSynthPronunciations {

	/**
	 * Base wait in milliseconds for synthWriteFileFromTTS, which adds 100 ms per character of
	 * text.
	 */
	private static final int TTS_TIMEOUT = 30000; // 30 sec.
	private static String sls2bsfPlatformURLString = "platform:/plugin/com.ibm.voicetools.engines.mrcp/os/win32/x86/sls2bsf.exe";
	/**
	 * Resolved from sls2bsfPlatformURLString on the first sounds-like conversion and cached for
	 * every worker. If resolution returns null, it stays null and is tried again on the next call.
	 */
	private static String sls2bsfPath = null;
	/**
	 * Built once as temp.txt in the user.dir directory and shared by both conversion methods,
	 * which delete the file after reading it.
	 */
	private static File sls2bsfOutFile = null;
	
	/**
	 * Key for this engine's descriptor in the EnginesPlugin registry, which supplies its locale
	 * list.
	 */
	private static final String ID = MRCPEngineWorker.class.getName(); 
	
	private ISynthesizer synthesizer;
	/**
	 * Cursor over the IPA examples: set by initExamples, advanced by nextExample, and cleared when
	 * it runs out.
	 */
	private Enumeration enumeration;
	private Example example;
	private MRCPRecognizer recognizer;
	
	public MRCPEngineWorker(){
		super();
	}
	
	/**
	 * Locale state and its listeners are held by MRCPEnginesPlugin, not by this worker.
	 */
	public void addLocaleListener(EngineLocaleListener l) {
		MRCPEnginesPlugin.addLocaleListener(l);
	}

	public Locale getLocale() {
		return MRCPEnginesPlugin.getLocale();
	}

	/**
	 * Builds a fresh RegistryEngineLocale from the registry descriptor on every call.
	 */
	public IEngineLocale getLocaleObj() {
		RegistryEngineLocale rel = new RegistryEngineLocale(EnginesPlugin.getEngineDescriptorWithId(ID));
		
		return rel;
	}
	
	public Locale[] getLocales() {
		return EnginesPlugin.getEngineDescriptorWithId(ID).getLocales();
	}

	public void removeLocaleListener(EngineLocaleListener l) {
		MRCPEnginesPlugin.removeLocaleListener(l);
	}

	/**
	 * Sends the locale as its string form, such as "en_US", and returns true no matter what the
	 * plugin does with it.
	 */
	public boolean setLocale(Locale l) {
		MRCPEnginesPlugin.notifyLocale(l.toString());
		return true;
	}

	public String getRecoExceptionString() {
		return MRCPEnginesPlugin.getResourceString("MRCPException.RecoMessage");
	}
	
	public String getSynthExceptionString() {
		return MRCPEnginesPlugin.getResourceString("MRCPException.SynthMessage");
	}

	/**
	 * Asks the server for phonemes, then strips and re-adds the delimiters so each token carries
	 * exactly one pair of delimiters, whatever form the server used. Any throwable from the server
	 * becomes EngineNotFoundException, and a null or empty reply gives "".
	 */
	public String synthGetSPRPhoneme(String w3cTTS) throws EngineNotFoundException {
		if (!synthIsAvailable()) {
			throw new EngineNotFoundException();
		}
		String returnValue = "";
		String phones = "";
		try {
			phones = synthesizer.getPhonemes(w3cTTS);
		} catch (Throwable t) {
			throw new EngineNotFoundException();
		}
		if (phones != null && phones.length() > 0) {
			phones = removeSPRDelimiters(phones);
			phones = addSPRDelimiters(phones);
			returnValue = phones;
		}
		return returnValue;
	}
	
	public void synthSaySPR(String w3cTTS) throws EngineNotFoundException {
		if (!synthIsAvailable()) { throw new EngineNotFoundException(); }
		
		String phones = w3cTTS;
		// Input whose every token is already delimited is spoken unchanged.
		if (!hasSPRDelimiters(w3cTTS)) {
			phones = addSPRDelimiters(w3cTTS);
		}
		synthesizer.speakToDevice(phones);
	}
	
	/**
	 * Wraps each whitespace-separated token in IPATable.sprinitial(this) and "]", joining the
	 * tokens with single spaces. When the table uses syllables, a token with no ".1" that does not
	 * start with "." first gets ".1" put in front. With prefix P and syllables on, "a b" becomes
	 * "P.1a] P.1b]". On an exception the input is returned unchanged.
	 */
	public String addSPRDelimiters(String phonemes) {
		if (phonemes == null || phonemes.length() == 0) { return ""; }

		String newPhonemes = "";
		StringTokenizer stPhones = new StringTokenizer(phonemes);
		try {
			while (stPhones.hasMoreTokens()) {
				String medial = stPhones.nextToken();
				if (IPATable.syllables(this)) {
					int firstPeriod = medial.indexOf(".1");
					if (firstPeriod == -1 && !medial.startsWith(".")) {
						medial = ".1" + medial;
					}
				}
				newPhonemes = newPhonemes +
					IPATable.sprinitial(this) + medial + "] ";
			}
		} catch (Exception ex) {
			return phonemes;
		}
		newPhonemes = newPhonemes.trim();
		return newPhonemes;			
	}
	
	/**
	 * True only when every token starts with the delimiter prefix; null or empty input gives
	 * false, and an exception during the scan gives true.
	 */
	public boolean hasSPRDelimiters(String phonemes) {
		if (phonemes == null || phonemes.length() == 0) { return false; }
		try {
			StringTokenizer st = new StringTokenizer(phonemes);
			while (st.hasMoreTokens()) {
				String t = st.nextToken();
				if (!t.startsWith(IPATable.sprinitial(this))) { return false; }
			}
			return true;
		} catch (Exception ex) {}
		return true;
	}
	
	/**
	 * Extracts the text between the prefix and "]" of each delimited unit, including several units
	 * joined in one token. With prefix P, "Pab]Pcd]" becomes "ab cd". A token without the prefix
	 * or without "]" contributes nothing, and scanning a token stops at the first remainder that
	 * lacks the prefix.
	 */
	public String removeSPRDelimiters(String phonemes) {
		if (phonemes == null || phonemes.length() == 0) { return ""; }

		String newPhonemes = "";
		StringTokenizer stPhones = new StringTokenizer(phonemes);
		try {
			while (stPhones.hasMoreTokens()) {
				String ph = stPhones.nextToken();
				int square = ph.indexOf("]");
				while (square != -1 && ph.startsWith(IPATable.sprinitial(this))) {
					newPhonemes = newPhonemes +
						ph.substring(IPATable.sprinitial(this).length(), square) + " ";
					if (square < ph.length() - 1) {
						ph = ph.substring(square + 1);
						square = ph.indexOf("]");
					} else {
						square = -1;
					}
				}
			}
		} catch (Exception ex) {
			return phonemes;
		}
		newPhonemes = newPhonemes.trim();
		return newPhonemes;			
	}

	/**
	 * Clearing the field makes synthIsAvailable false until the synthesizer is initialized again.
	 */
	public void synthClose() {
		if (synthesizer != null) {
			synthesizer.stopSession();
			synthesizer = null;
		}
	}

	public Locale synthGetLocale(Locale paramLocale) {
		return getLocale();
	}
	
	/**
	 * Creates and starts the synthesizer on first use; this may throw if the server is not valid.
	 */
	public ISynthesizer getSynthesizer() throws EngineNotFoundException {
		if (synthesizer == null) {
			synthInitialize();
		}
		return synthesizer;
	}
	
	/**
	 * Reads synthesizerURL and synthesizerEncoding from preferences. An invalid synthesizer is
	 * still stored in the field, so synthIsAvailable reports false, and the exception names the
	 * URI. The result is whatever startSession returns.
	 */
	public boolean synthInitialize() throws EngineNotFoundException {
		String speechServerURI = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("synthesizerURL");
		String encoding = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("synthesizerEncoding");
		Properties props = new Properties();
		props.put("encoding", encoding);

		synthesizer = new MRCPSynthesizer(speechServerURI, props);
		if (!synthesizer.isValid()) {
			throw new EngineNotFoundException("Synthesizer@"+speechServerURI+" not found");
		}
		
		return synthesizer.startSession();
	}

	public boolean synthIsAvailable() {
		if (synthesizer != null && synthesizer.isValid()) {
			return true;
		}
		return false;
	}

	public void synthSayText(String w3cTTS) throws EngineNotFoundException {
		if (!synthIsAvailable()) { throw new EngineNotFoundException(); }
		
		synthesizer.speakToDevice(w3cTTS);
	}

	/**
	* @return true if TTS to audio stream conversion is supported
	**/
	public boolean supportsTTStoAudioStream() { return true; }
	
	/**
	* @return true if TTS to file audio conversion is supported
	**/
	public boolean supportsTTStoFile() { return true; }

	/**
	 * Preference compression format 0 selects mu-law and any other value selects A-law. For 8-bit
	 * mono the frame size is (8/8)*1 = 1 byte, and the frame rate equals the 8000 Hz sample rate.
	 */
	public AudioFormat synthGetAudioFormat() {
		AudioFormat.Encoding encoding = 
			(MRCPPreferencePage.getCompressionFormat() == 0 ? 
				AudioFormat.Encoding.ULAW : AudioFormat.Encoding.ALAW);
		float sampleRate = 8000;
		int sampleSizeInBits = 8;
		int channels = 1;
		int frameSize = (sampleSizeInBits/8) * channels;
		float frameRate = sampleRate;
		boolean bigEndian = false;
		
		AudioFormat audioFormat = new AudioFormat(
								encoding,
								sampleRate,
								sampleSizeInBits,
								channels,
								frameSize,
								frameRate,
								bigEndian);
		return audioFormat;
		
	}

	/**
	* Convert specified text as spoken by Text To Speech into an EngineAudio object
	* @param text string of text to speak
	* @return EngineAudio
	**/
	public EngineAudio synthGetAudioFromText(String text, AudioFormat format) {
		// Synthesizes into a temporary .au file, reads it back and removes the header; any failure
		// leaves an empty byte array. The temp file is deleted in finally. The returned format
		// always comes from synthGetAudioFormat, not from the format argument.
		byte[] b = new byte[0];
		File tmpFile = null;
		try {
			tmpFile = File.createTempFile("tmp", ".au");
			if (synthWriteFileFromTTS(tmpFile, text, format)) {
				b = readFile(tmpFile);
				// the .au header is no sound: its second word is where the samples begin
				b = Arrays.copyOfRange(b, Rtp.beint(b, 4), b.length);
			}	
		} catch (Exception ex) {
			Logger.logException(ex);
		} finally {
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
		return new EngineAudio(b, synthGetAudioFormat());
	}
	
	/**
	 * Sizes the array from the file length and fills it with one read; a file that cannot be read
	 * yields an empty array.
	 */
	private byte[] readFile(File f) throws Exception
	{
		byte[] b = null;
		if (f.canRead())
		{
			b = new byte[(int)f.length()];

			FileInputStream fis = new FileInputStream(f);
			fis.read(b);

			fis.close();
		}
		else
			b = new byte[0];
		return b;
	}

	/**
	* Write Text To Speech audio for the text into a file
	* @param f file to write the audio to
	* @param text string of text to speak
	* @param format 
	* @return true if the synthesis completed successfully
	**/
	public boolean synthWriteFileFromTTS(File f, String text, AudioFormat format) {
		// Registers a listener that stores the result and notifies the lock, starts speakToFile,
		// then waits on the lock. results[0] is checked whether the wait ended by notify or by
		// timeout, so a completion that arrives before the wait begins is still counted. Success
		// needs a result whose status is OK.
		boolean b = false;
		if (f != null && text != null) {
			try {
				final Object done = new Object();
				if (synthIsAvailable()) {
					final ISynthesisResult[] results = new ISynthesisResult[1];
					synthesizer.addSynthesisListener(new ISynthesisListener() {
						public void ttsCompleted(ISynthesisResult result) {
							results[0] = result;
							synchronized (done) {
								done.notify();
							}
						}
					});
					
					synthesizer.speakToFile(text, f.getAbsolutePath());
					
					// A 50-character text waits 30000 + 100*50 = 35000 ms.
					int waitTime = TTS_TIMEOUT + (100 * text.length());
					synchronized (done) {
						done.wait(waitTime);
					}
					if (results[0] != null && results[0].getStatus().isOK()) {
						b = true;
					}
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}
		return b;
	}

	/**
	 * Gets delimited phonemes from the server, strips the delimiters, then maps the bare phonemes
	 * to IPA through the locale's table.
	 */
	public String synthGetPhoneme(String w3cTTS)
			throws EngineNotFoundException {
		String spr = synthGetSPRPhoneme(w3cTTS);
		spr = removeSPRDelimiters(spr);
		String ipa = convertSPRtoIPA(spr);
		return ipa;
	}

	/**
	 * Reverse of synthGetPhoneme: IPA is mapped to synthesizer phonemes, delimited, then spoken.
	 */
	public void synthSayIPA(String ipa) throws EngineNotFoundException {
		if (!synthIsAvailable()) { throw new EngineNotFoundException(); }
		String spr = convertIPAtoSPR(ipa);
		spr = addSPRDelimiters(spr);
		synthSaySPR(spr);
	}

	/**
	 * True before the first successful nextExample and again after the examples run out.
	 */
	public boolean emptyExample() {
		if (example == null) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Valid only after nextExample has returned true.
	 */
	public String getExampleIPA() {
		return example.ipa;
	}

	public String getExampleText() {
		return example.example;
	}
	
	/**
	 * Tries four sources in order: a bundle resource for language_country, a bundle resource for
	 * language, then the same two names as files under the plugin's runtime directory. For en_US
	 * it looks for ipatable_en_US.utf8 before ipatable_en.utf8. Returns null if none opens, and
	 * the caller owns the stream.
	 */
	public InputStream getIPATable() {
		String strIPATable = "com/ibm/voicetools/engines/mrcp/table/ipatable";
		String strLanguage = this.getLocale().getLanguage();
		String strCountry = this.getLocale().getCountry();
		String strFile = strIPATable + "_" + strLanguage + "_" + strCountry + ".utf8";
		URL ipaURL = MRCPEnginesPlugin.getDefault().getBundle().getResource(strFile);
		InputStream is = null;
		if (ipaURL != null) {
			try {
				is = ipaURL.openStream();
			} catch (Exception ex) {
				is = null;	
			}
		}
		
		if (is == null) {
			strFile = strIPATable + "_" + strLanguage + ".utf8";
			ipaURL = MRCPEnginesPlugin.getDefault().getBundle().getResource(strFile);
			if (ipaURL != null) {
				try {
					is = ipaURL.openStream();
				} catch (Exception ex) {
					is = null;	
				}
			}
		}
		
		if (is == null) {
			strFile = strIPATable + "_" + strLanguage + "_" + strCountry + ".utf8";
			String tableURLString = "platform:/plugin/com.ibm.voicetools.engines.mrcp/runtime/" + strFile;
			String tablePath = VoiceToolkit.getPlatformURLPath(tableURLString);
			if (tablePath != null) {
				try {
					is = new FileInputStream(tablePath);
				} catch (Exception ex) {
					is = null;
				}
			}
	
			if (is == null) {
				strFile = strIPATable + "_" + strLanguage + ".utf8";
				tableURLString = "platform:/plugin/com.ibm.voicetools.engines.mrcp/runtime/" + strFile;
				tablePath = VoiceToolkit.getPlatformURLPath(tableURLString);
				if (tablePath != null) {
					try {
						is = new FileInputStream(tablePath);
					} catch (Exception ex) {
						is = null;	
					}
				}
			}
		}		
		return is;
	}
	
	/**
	 * Any throwable leaves the previous enumeration in place.
	 */
	public void initExamples() {
		Vector v = null;
		try {
			v = IPATable.getExamples(this);
			if (v == null || v.isEmpty()) {
				// fall back to the generic examples
				v = IPATable.getExamples();
			}
			enumeration = v.elements();
		} catch (Throwable t) {}
	}
	
	/**
	 * On exhaustion both fields are cleared, so emptyExample reports true.
	 */
	public boolean nextExample() {
		if (enumeration != null && enumeration.hasMoreElements()) {
			example = (Example)enumeration.nextElement();
			return true;
		}
		enumeration = null;
		example = null;
		return false;
	}

	/**
	 * For Chinese or Cantonese locales, the first sounds-like conversion result is mapped to
	 * delimited synthesizer phonemes and spoken. With no result, and for every other locale,
	 * including Japanese, the text is spoken as is.
	 */
	public void synthSaySNLK(String text) throws EngineNotFoundException {
		if (isLocaleChinese(getLocale()) || isLocaleCantonese(getLocale())) {
			String[] phone = convertSNLKtoBSF(text);
			if (phone != null && phone[0] != null) {
				String spr = addSPRDelimiters(convertBSFtoSPR(phone[0]));
				synthSaySPR(spr);
			} else {
				synthSayText(text);
			}
		} else {
			synthSayText(text);
		}
	}

	/**
	 * A null locale falls back to the worker's current locale.
	 */
	public boolean prefersSNLK(Locale l) {
		if (l == null) { l = getLocale(); }
		if (isLocaleChinese(l) || isLocaleCantonese(l) || isLocaleJapanese(l)) {
			return true; 
		}
		return false;
	}	

	/**
	 * Returns the word itself unless the locale prefers sounds-like input. In that case the
	 * external tool's -s output is returned, which is null when the tool or its output is missing.
	 */
	public String[] getSNLKPronunciations(String word) {
		String[] pronunciations = new String[1];
		pronunciations[0] = word;
		
		if (useVVSNLK()) {
			pronunciations = convertToSoundsLike(recoGetLocale(getLocale()), word);
		}
		
		return pronunciations;
	}
	
	public String convertSPRtoIPA(String spr) {
		return IPATable.synth2ipa(spr, this);
	}

	public String convertBSFtoIPA(String ph1) {
		return IPATable.reco2ipa(ph1, this);
	}

	public String convertIPAtoBSF(String ipa) {
		return IPATable.ipa2reco(ipa, this);
	}

	public String convertIPAtoSPR(String ipa) {
		return IPATable.ipa2synth(ipa, this);
	}

	/**
	 * Recognizer and synthesizer notations have no direct mapping here; both directions pass
	 * through IPA.
	 */
	public String convertBSFtoSPR(String ph1) {
		String spr = convertBSFtoIPA(ph1);
		spr = convertIPAtoSPR(spr);
		return spr;
	}

	public String convertSPRtoBSF(String spr) {
		String ph1 = convertSPRtoIPA(spr);
		ph1 = convertIPAtoBSF(ph1);
		return ph1;
	}
	
	/**
	 * Accepts every pronunciation.
	 */
	public boolean recoIsValidPronunciation(String text) {
		return true;
	}

	public void recoClose() {
		if (recognizer != null) {
			recognizer.stopSession();
			recognizer = null;
		}
	}

	/**
	 * Maps through the registry and slices the result at fixed positions, so "en_US" becomes new
	 * Locale("en", "US"). The engine locale string must have the two-letter language at 0-2 and
	 * the country at 3-5.
	 */
	public Locale recoGetLocale(Locale locale) {
		String engineLocale = this.getLocaleObj().getEngineLocaleFromLocale(locale.toString());
		locale = new Locale(engineLocale.substring(0,2), engineLocale.substring(3,5));
		return locale;
	}
	
	/**
	 * Returns a new recognizer on each call without storing it or starting its session; the caller
	 * owns it.
	 */
	public IRecognizer getRecognizer() throws EngineNotFoundException {
		MRCPRecognizer recognizer = createNewRecognizer();
		if (!recognizer.isValid()) {
			throw new EngineNotFoundException(recognizer.getErrorMessage());
		}
		return recognizer;
	}
	
	/**
	 * An invalid recognizer is discarded before throwing, so recoIsAvailable stays false.
	 */
	public boolean recoInitialize() throws EngineNotFoundException {
		recognizer = createNewRecognizer();
		if (!recognizer.isValid()) {
			String error = recognizer.getErrorMessage();
			recognizer = null;
			throw new EngineNotFoundException(error);
		}
		
		recognizer.startSession();
		
		return true;
	}
	
	/**
	 * Reads recognizerURL, recognizerEncoding and locale from the preference store; each
	 * recognizer gets its own Properties.
	 */
	protected MRCPRecognizer createNewRecognizer() {
		String speechServerURI = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("recognizerURL");
		String encoding = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("recognizerEncoding");
		String language = MRCPEnginesPlugin.getDefault().getPreferenceStore().getString("locale");
		Properties props = new Properties();
		props.put("encoding", encoding);
		props.put("language", language);

		return new MRCPRecognizer(speechServerURI, props);
	}

	public boolean recoIsAvailable() {
		if (recognizer != null && recognizer.isValid()) {
			return true;
		}
		return false;
	}
	
	private boolean useVVSNLK() {
		return prefersSNLK(getLocale());
	}

	/**
	 * Runs the external tool with -b and the quoted text through the no-console launcher, as one
	 * command string. Returns the trimmed lines of the output file, or null when the tool path is
	 * not resolved, the output file is missing or empty, or an exception occurs.
	 */
	private String[] convertSoundsLike(Locale locale, String text) {
		// use sls2bsf
		String[] bsf = null;
		ArrayList phones = new ArrayList();
		
		try {
			if (sls2bsfPath == null) {
				sls2bsfPath = VoiceToolkit.getPlatformURLPath(sls2bsfPlatformURLString);
			}
			if (sls2bsfPath != null) {
				String cmd = sls2bsfPath + " -locale " + locale.toString() +
							" -b " + quoteArg(text);
				String[] cmdArray = new String[2];
				cmdArray[0] = VoiceToolkit.getNoConsolePath();
				cmdArray[1] = cmd;
				Process p = VoiceToolkit.exec(cmdArray);
				if (p != null) {
					InputStream processInStream = p.getInputStream();
					// Both stdout and stderr are drained on their own threads so the process
					// cannot stall on a full pipe before waitFor returns.
					ReadThread rt = new ReadThread(processInStream);
					rt.start();
					InputStream in = p.getErrorStream();
					rt = new ReadThread(in);
					rt.start();
					
					// The output file is read only after the process ends, so its results are
					// complete.
					p.waitFor();
					p.destroy();
					p = null;
				}
				LineNumberReader reader = null;
				
				if (sls2bsfOutFile == null) {
					String inDir = System.getProperty("user.dir");
					if (!inDir.endsWith("\\")) {
						inDir = inDir + "\\";
					}
					sls2bsfOutFile = new File(inDir + "temp.txt");
				}
				
				if (sls2bsfOutFile != null && sls2bsfOutFile.exists()) {
					if (sls2bsfOutFile.length() > 0) { 
						try {
							reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
						} catch (FileNotFoundException ex) {
							// retry once after a garbage collection
							System.gc();
							reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
						}
						String phone = null;
						do {
							phone = reader.readLine();
							if (phone != null) {
								phones.add(phone.trim());
							}
						} while( phone != null );

						bsf = new String[phones.size()];
						
						for(int i = 0; i < phones.size(); i++) { bsf[i] = (String)phones.get(i); }                    
						if (reader != null) {
							reader.close();
						}
					}
					// Deleted even when empty, so a later call cannot read stale results.
					sls2bsfOutFile.delete();
				}
			}
		} catch (Exception e) {
			Log.log(this, e);
		}
		return bsf;
	}

	/**
	 * Same steps as convertSoundsLike but with the -s flag, and the process is not destroyed after
	 * it ends.
	 */
	private String[] convertToSoundsLike(Locale locale, String text) {
		// use sls2bsf
		String[] bsf = null;
		ArrayList phones = new ArrayList();
		
		try {
			if (sls2bsfPath == null) {
				sls2bsfPath = VoiceToolkit.getPlatformURLPath(sls2bsfPlatformURLString);
			}
			if (sls2bsfPath != null) {
				String cmd = sls2bsfPath + " -locale " + locale.toString() +
							" -s " + quoteArg(text);
				String[] cmdArray = new String[2];
				cmdArray[0] = VoiceToolkit.getNoConsolePath();
				cmdArray[1] = cmd;
				Process p = VoiceToolkit.exec(cmdArray);
				if (p != null) {
					InputStream processInStream = p.getInputStream();
					ReadThread rt = new ReadThread(processInStream);
					rt.start();
					InputStream in = p.getErrorStream();
					rt = new ReadThread(in);
					rt.start();
	
					p.waitFor();
				}
				LineNumberReader reader = null;
				
				if (sls2bsfOutFile == null) {
					String inDir = System.getProperty("user.dir");
					if (!inDir.endsWith("\\")) {
						inDir = inDir + "\\";
					}
					sls2bsfOutFile = new File(inDir + "temp.txt");
				}			
				
				if (sls2bsfOutFile != null && sls2bsfOutFile.exists()) {
					if (sls2bsfOutFile.length() > 0) { 
						try {
							reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
						} catch (FileNotFoundException ex) {
							// retry once after a garbage collection
							System.gc();
							reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
						}
						String phone = null;
						do {
							phone = reader.readLine();
							if (phone != null) {
								phones.add(phone.trim());
							}
						} while( phone != null );
	
						bsf = new String[phones.size()];
						
						for(int i = 0; i < phones.size(); i++) { bsf[i] = (String)phones.get(i); }                    
						if (reader != null) {
							reader.close();
						}
					}
					sls2bsfOutFile.delete();
				}
			}
		} catch (Exception e) {
			Log.log(this, e);
		}
		return bsf;
	}

	/**
	 * Removes double quotes and wraps the text in quotes so it stays one argument; null becomes
	 * "null" through String.valueOf. For example, say "hi" becomes "say hi" in quotes.
	 */
	private static String quoteArg(String text) {
		return "\"" + String.valueOf(text).replace("\"", "") + "\"";
	}

	/**
	 * Reads and discards bytes until end of stream or an IOException.
	 */
	class ReadThread extends Thread {
		private InputStream is;

		public ReadThread(InputStream is) {
			this.is = is;
		}

		public void run() {
			int i;
			try {
				i = is.read();
				while (i != -1) {
					// ignore output
					i = is.read();
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Builds a new writer on each call.
	 */
	public Object recoGetWriter(){
		ASRLexiconWriter writer = new ASRLexiconWriter();
		return writer;
	}

	public Object synthGetWriter(){
		TTSLexiconWriter writer = new TTSLexiconWriter();
		return writer;
	}

	public void recoAddWord(String paramString, String[] paramArrayOfString)
			throws EngineNotFoundException {
		// unused
	}

	/**
	 * Returns the words the recognizer reports as missing, or null with no recognizer session. A
	 * state error becomes EngineNotFoundException.
	 */
	public String[] recoCheckVocabulary(String[] words) throws EngineNotFoundException {
		if (recoIsAvailable()) {
			try {
				return recognizer.checkVocabulary(words);
			} catch(IllegalStateException ex) {
				Logger.logException("recoCheckVocabulary", ex);
				throw new EngineNotFoundException(ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * Null when there is no recognizer session or the recognizer raises a state error.
	 */
	public String[] recoGetPronunciations(String paramString, boolean preferIPA) {
		if (recoIsAvailable()) {
			try {
				return recognizer.getPronunciations(paramString, preferIPA);
			} catch(IllegalStateException ex) {
				Logger.logException("recoGetPronunciations", ex);
			}
		}
		return null;
}

	public Map recoGetPronunciations(String[] paramArrayOfString, boolean preferIPA) {
		if (recoIsAvailable()) {
			try {
				return recognizer.getPronunciations(paramArrayOfString, preferIPA);
			} catch(IllegalStateException ex) {
				Logger.logException("recoGetPronunciations", ex);
			}
		}
		return null;
}
	
	/**
	 * A word counts as in the vocabulary unless the missing list contains it exactly. It also
	 * counts as present when the list is null or when no recognizer session exists.
	 */
	public boolean recoIsWordInVocabulary(String word)
			throws EngineNotFoundException {
		if (recoIsAvailable()) {
			try {
				String[] missing = recognizer.checkVocabulary(new String[]{ word });
				if (missing != null) {
					for (int i = 0; i < missing.length; i++) {
						if (missing[i].equals(word)) { 
							return false; 
						}
					}
					return true;
				} else {
					return true;
				}
			} catch (IllegalStateException ex) {
				Logger.logException("recoIsWordInVocabulary", ex);
				throw new EngineNotFoundException(ex.getMessage());
			}
		} else {
			return true;
		}
	}
	
	public void recoRemoveWords(String[] paramArrayOfString) throws EngineNotFoundException {
		
	}
	
	/**
	 * Converts each tool output line to synthesizer phonemes in place, storing "" where conversion
	 * gives null. Returns null when the tool yields nothing or zero lines.
	 */
	public String[] convertSNLKtoSPR(String text){
		String[] phone = convertSNLKtoBSF(text);
		if( phone != null && phone.length > 0)
		{
			for(int i =0; i < phone.length ; i++)
			{
				String ph1 = convertBSFtoSPR(phone[i]);
				if( ph1 != null)
					phone[i]= ph1;
				else
					phone[i]= "";
			}
			return phone;
		}
		
		return null;
	}
	
	/**
	 * Uses the -b conversion, with the engine locale derived from the current locale.
	 */
	public String[] convertSNLKtoBSF(String text){
		return convertSoundsLike(recoGetLocale(this.getLocale()), text);
	}	
}
