/*
 * Adapts a local speech engine to the toolkit's engine interface. It converts between
 * pronunciation notations through IPATable, drives a native recorder library for recording,
 * playback and vocabulary edits, and speaks or phonemizes text through a TTS engine object. Two
 * flags track the recognizer and synthesizer: the initialize methods set them, the close methods
 * clear them, and several reco and synth methods throw EngineNotFoundException while they are
 * false. The current locale arrives through localeChanged; it decides whether the engine counts as
 * installed, and changing it restarts whichever services are active. For Chinese, Cantonese and
 * Japanese locales, sounds-like conversion runs the external sls2bsf.exe and reads its result from
 * a temp file.
 */
package com.ibm.voicetools.engines.wvs;

import com.ibm.voicetools.engines.EngineAudio;
import com.ibm.voicetools.engines.EngineGrammarTestInterface;
import com.ibm.voicetools.engines.EngineGrammarTestListener;
import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineListener;
import com.ibm.voicetools.engines.EngineLocaleListener;
import com.ibm.voicetools.engines.EngineNLUTestInterface;
import com.ibm.voicetools.engines.EngineNLUTestListener;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.IEngineGrammarTest;
import com.ibm.voicetools.engines.IEngineIPAPhonologyConversion;
import com.ibm.voicetools.engines.IEngineLocale;
import com.ibm.voicetools.engines.IEngineNLUTest;
import com.ibm.voicetools.engines.IEngineRecoAudio;
import com.ibm.voicetools.engines.IEngineRecoPronunciations;
import com.ibm.voicetools.engines.IEngineSNLKPhonologyConversion;
import com.ibm.voicetools.engines.IEngineSynthAudio;
import com.ibm.voicetools.engines.IEngineSynthIPA;
import com.ibm.voicetools.engines.IEngineSynthPronunciations;
import com.ibm.voicetools.engines.IEngineSynthSNLK;
import com.ibm.voicetools.engines.IPATable;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.engines.services.ISynthesizer;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

/**
 * This is the main WVS engine worker class. This is what serves as the engine worker object that 
 * implements the EngineInterface, as well as provides the implementation for all the individual 
 * IEngine objects for use by the user.
 *
 */

public class WVSEngineWorker extends com.ibm.voicetools.engines.EngineInterface implements 
	EngineLocaleListener, 
	IEngineGrammarTest, 
	IEngineIPAPhonologyConversion, 
	IEngineSNLKPhonologyConversion,  
	IEngineRecoAudio, 
	IEngineRecoPronunciations, 
	IEngineSynthAudio, 
	IEngineSynthPronunciations,
	IEngineSynthIPA,
	IEngineSynthSNLK,
	IEngineNLUTest
{
	// utility variables for quick determination of recognizer/synthesizer status
	private boolean recognizer=false;
	/**
	 * Set true only by synthInitialize once a TTS instance is obtained; synthClose clears it
	 * together with synth, so the two normally agree.
	 */
	private boolean synthesizer=false;
	
	// current locale in case of locale changes
	private Locale currentLocale=null;
	
	// is the engine installed for the specified locale
	private boolean engineInstalled=false;
	
	// handle to the actual running WVS TTS engine
	private com.ibm.voicetools.engines.wvs.WVSTTSEngineInterface synth=null;
	
	// speech recorder dll interface
    private static boolean libraryLoaded = false;
	
	// listener for engine events
	EngineListener listenerReco = null;
	
    /**
     * Plugin-relative location of the sls2bsf.exe helper, used by both sounds-like conversions and
     * by the fallback path parser when resolving fails.
     */
    private static String sls2bsfPlatformURLString = "platform:/plugin/com.ibm.voicetools.engines.wvs/os/win32/x86/sls2bsf.exe";
    /**
     * Filled on the first conversion call and not rebuilt while non-null. If resolving throws
     * after this URL is created, sls2bsfURL stays null for good and every later call uses the
     * fallback parser.
     */
    private static URL sls2bsfPlatformURL = null;
    private static URL sls2bsfURL = null;	
    /**
     * Computed once from user.dir and shared by both conversion methods, which read the helper's
     * output from it and then delete it.
     */
    private static File sls2bsfOutFile = null;

    // ****************************************************************
    // example phrase constructs -- used for testing example phrases through the recognition engine
    
    // enumeration to keep track of our location within the example phrase list
    private Enumeration exampleEnum=null;
    
    // actual example phrase object
    private IPATable.Example example=null;

    
    // ****************************************************************
    // constructor create a new engine worker object and start listening to locale
	// changes.
	
	public WVSEngineWorker() {
		// The constructor sets no locale itself; currentLocale stays null until localeChanged or
		// setLocale runs, and methods such as initReco and getIPATable need it to be set.
		WVSEnginesPlugin.addLocaleListener(this);
	}
	
    // ****************************************************************
	// ***** IEngineLocale implementation
    // ****************************************************************

	// add a locale changed listener
	
	public void addLocaleListener(EngineLocaleListener listener)
	{
		// Listeners are kept in the plugin's shared registry, not in this object, so
		// removeLocaleListener must go through the plugin as well.
		WVSEnginesPlugin.addLocaleListener(listener);
	}
	
    // ****************************************************************
	// ***** IEngineSynthPronuncuations implementation
    // ****************************************************************

	
	public String addSPRDelimiters(String speech_pronunciation)
	{
		// Null or empty input gives an empty string, not null.
		if (speech_pronunciation == null || speech_pronunciation.length() == 0) return "";
		
		String s = "";
		try
		{
			StringTokenizer st = new StringTokenizer(speech_pronunciation);
			while (st.hasMoreTokens())
			{
				String next = st.nextToken();
				// When the table says syllables are in use, a token that has no ".1" and does not
				// start with "." gets ".1" put in front, so "ab" becomes ".1ab".
				if (IPATable.syllables(this) && next.indexOf(".1") == -1 && !next.startsWith("."))
					next = ".1" + next;
				
				// Each token is wrapped as sprinitial, token, "]" and a space; the trim after the
				// loop drops the last space, so two tokens give two wrapped segments separated by
				// one space.
				s+= IPATable.sprinitial(this) + next + "] ";
			}
			s = s.trim();
		}
		catch (Exception e)
		{
			// On any exception the caller gets the input back unchanged rather than a partly built
			// string.
			return speech_pronunciation;
		}
		
		return s;
	}

	public String convertBSFtoIPA(String bsf) {
		return IPATable.reco2ipa(bsf,this);
	}
	
	/**
	 * There is no direct BSF to SPR mapping; the conversion goes through IPA, and convertSPRtoBSF
	 * takes the same route in reverse.
	 */
	public String convertBSFtoSPR(String bsf) {
		String ipa = convertBSFtoIPA(bsf);
		return convertIPAtoSPR(ipa);
	}
	
	public String convertIPAtoBSF(String ipa) {
		return IPATable.ipa2reco(ipa,this);		
	}
	
	public String convertIPAtoSPR(String ipa) {
		return IPATable.ipa2synth(ipa,this);
	}
	
	public String[] convertSNLKtoSPR(String snlk) 
	{
		String[] spr;
		// For Chinese, Cantonese and Japanese locales the SPR forms are derived from the sls2bsf
		// output. Other locales ask the synthesizer first.
		if (useVVSNLK()) 
		{				
			 spr = convertSNLKtoBSF(snlk);
			 if (spr != null) 
			 {
				 // Entries are replaced in place, so the returned array keeps one SPR string per
				 // BSF pronunciation, in the helper's order.
				 for (int i = 0; i < spr.length; i++)
					 spr[i] = convertBSFtoSPR(spr[i]);
			 }
		}
		else 
		{
			try {
				spr = new String[1];
				// synthGetSPRPhoneme throws EngineNotFoundException when no synthesizer is active
				// or the TTS call fails; only then does the catch fall back to the recognizer's
				// pronunciations.
				spr[0] = synthGetSPRPhoneme(snlk);
			}
			catch (EngineNotFoundException e)
			{			
				// With useVVSNLK false here, convertSNLKtoBSF goes to the native
				// recoGetPronunciations with convert set to true.
				spr = convertSNLKtoBSF(snlk);
				if (spr != null) 
				{
					for (int i = 0; i < spr.length; i++)
						spr[i] = convertBSFtoSPR(spr[i]);
				}
			}
		}
		return spr;
	}
	
	public String[] convertSNLKtoBSF(String snlk) 
	{
		String[] pron;
		if (useVVSNLK()) {
			// recoGetLocale turns the current locale into the engine's language and country form,
			// which is what the helper's -locale option receives.
			pron = convertSoundsLike(recoGetLocale(getLocale()),snlk);
		}
		else {
			pron = recoGetPronunciations(snlk,true);
		}
		return pron;
	}
	
	public String convertSPRtoBSF(String spr) {
		return convertIPAtoBSF(convertSPRtoIPA(spr));				
	}
	
	public String convertSPRtoIPA(String spr) {
		return IPATable.synth2ipa(spr,this);
	}

	// runs sls2bsf.exe and reads its output back from temp.txt in the user directory
	private String[] convertSoundsLike(Locale locale, String snlk)
	{
		// Returns null when the helper leaves no output file, leaves an empty one, or any step
		// throws; otherwise one entry per output line.
		ArrayList pron = new ArrayList();
		String[] prons = null;
		try {
            String path = null;

	        // Find the sls2bsf.exe
            if(sls2bsfPlatformURL == null)
            {
                try
                {
                   sls2bsfPlatformURL = new URL(sls2bsfPlatformURLString);		            
 		           // Platform.resolve maps the platform: URL to a concrete URL; any failure is
 		           // ignored and the path is then built by the fallback parser.
 		           sls2bsfURL = Platform.resolve(sls2bsfPlatformURL);		            
                }
                catch (Exception e)
                {
                }		        	            
            }

            // Only a file URL yields a usable filesystem path. Its forward slashes are turned into
            // the platform separator, for example backslashes on Windows.
            if(sls2bsfURL != null && sls2bsfURL.getProtocol().equals("file"))		           
            {
                path = sls2bsfURL.getFile();
                path = path.replace('/', File.separatorChar);
            }
            else
            {
                path = VoiceToolkit.alternatePlatformParser(sls2bsfPlatformURLString);
            }
            // For locale zh_CN and the text ni hao this builds <path> -locale zh_CN -b "ni hao",
            // where the quoting comes from quoteArgument.
            String cmd = path + " -locale " + locale.toString() + " -b " + quoteArgument(snlk);

            // The no-console launcher comes first and the whole command line travels as its single
            // second argument.
            String [] cmds = new String [2];
            cmds[0] = VoiceToolkit.getNoConsolePath();
            cmds[1] =  cmd;

        	Process p = VoiceToolkit.exec(cmds);
        	// The helper must finish before its output file is read; destroy then releases the
        	// process handle.
        	p.waitFor();
        	p.destroy();
        	
            // The output path is cached statically as user.dir, a separator and "temp.txt", for example
            // "C:\work" gives "C:\work\temp.txt".
            if (sls2bsfOutFile == null)
            {
                String osUserDir = System.getProperty("user.dir");
                if(!osUserDir.endsWith(File.separator))
                    osUserDir = osUserDir + File.separator;
                sls2bsfOutFile = new File(osUserDir + "temp.txt");
            }
            if (sls2bsfOutFile != null && sls2bsfOutFile.exists())
        	{
        	    // A zero-length file leaves prons null, but the file is still deleted below.
        	    if(sls2bsfOutFile.length() > 0)
        	    {
                    LineNumberReader reader = null;
                    try
                    {
                        reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
                    }
                    catch(FileNotFoundException e)
                    {
                    	// On FileNotFoundException the code runs a garbage collection and tries
                    	// exactly once more; a second failure propagates to the outer catch, which
                    	// logs it and returns null.
                    	System.gc();
                    	reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
                    }

        			String str = null;            
        			do
        			{
        	            // Each output line is one pronunciation; lines are trimmed, and blank
        	            // lines become empty strings rather than being skipped.
        	            str = reader.readLine();
        				if(str != null)
        					pron.add(str.trim());  		        				
        			}while (str != null);
        			
        		    prons = new String[pron.size()];
	                for (int j = 0; j < pron.size(); j++)
	                { 
	                    prons[j] = (String)pron.get(j);
	                }
	                reader.close();
        	    }
                // Deleting the file lets a later call, of either conversion method, tell fresh
                // output from old output.
                sls2bsfOutFile.delete(); // delete regardless so you can re-use name on next call
        	}
		}
		catch(Exception e)
		{
		    // Failures are only logged; the caller sees prons as it stood, usually null.
		    Log.log(this,e);
		}
		
		return prons;
	}

	// wraps text in double quotes as a single command-line argument
	private static String quoteArgument(String arg)
	{
		// Null input gives just the two quotes, an empty argument.
		StringBuffer sb = new StringBuffer("\"");
		int backslashes = 0;
		if (arg != null)
		{
			for (int i = 0; i < arg.length(); i++)
			{
				char c = arg.charAt(i);
				// Double quotes are dropped, so the text cannot end the quoted argument early.
				if (c == '"')
					continue;
				// CR and LF become spaces so the argument stays on one command line.
				if (c == '\r' || c == '\n')
					c = ' ';
				// The counter holds the length of the backslash run at the current end of the
				// output and is reset by any other character.
				if (c == '\\')
					backslashes++;
				else
					backslashes = 0;
				sb.append(c);
			}
		}
		// Trailing backslashes are doubled so that, under Windows argument parsing, they do not
		// escape the closing quote: C:\dir\ becomes "C:\dir\\".
		for (int i = 0; i < backslashes; i++)
			sb.append('\\');
		sb.append('"');
		return sb.toString();
	}

	/**
	 * Same flow as convertSoundsLike, but it passes "-s" to sls2bsf.
	 */
	private String[] convertToSoundsLike(Locale locale, String snlk)
	{
		ArrayList pron = new ArrayList();
		String[] prons = null;
		try {
            String path = null;

	        // Find the sls2bsf.exe
            if(sls2bsfPlatformURL == null)
            {
                try
                {
                   sls2bsfPlatformURL = new URL(sls2bsfPlatformURLString);		            
 		           sls2bsfURL = Platform.resolve(sls2bsfPlatformURL);		            
                }
                catch (Exception e)
                {
                }		        	            
            }
            if(sls2bsfURL != null && sls2bsfURL.getProtocol().equals("file"))		           
		    {
                path = sls2bsfURL.getFile();
                path = path.replace('/', File.separatorChar);
		    }
		    else
		    {
               path = VoiceToolkit.alternatePlatformParser(sls2bsfPlatformURLString);
		    }
            String cmd = path + " -locale " + locale.toString() + " -s " + quoteArgument(snlk);

            String [] cmds = new String [2];
        	// Shares sls2bsfOutFile with convertSoundsLike, so output is read from and deleted at
        	// the same temp path.
        	Process p = null;
            cmds[0] = VoiceToolkit.getNoConsolePath();
            cmds[1] =  cmd;

        	p = VoiceToolkit.exec(cmds);
        	p.waitFor();
        	p.destroy();
        	
            if (sls2bsfOutFile == null)
            {
                String osUserDir = System.getProperty("user.dir");
                if(!osUserDir.endsWith(File.separator))
                    osUserDir = osUserDir + File.separator;
                sls2bsfOutFile = new File(osUserDir + "temp.txt");
            }
            if (sls2bsfOutFile != null && sls2bsfOutFile.exists())
        	{
        	    if(sls2bsfOutFile.length() > 0)
        	    {
                    LineNumberReader reader = null;
                    try
                    {
                        reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
                    }
                    catch(FileNotFoundException e)
                    {
                        System.gc();
                        reader = new LineNumberReader(new FileReader(sls2bsfOutFile));
                    }

                    String str = null;            
        			do
        			{
        	            str = reader.readLine();
        				if(str != null)
        					pron.add(str.trim());  		        				
        			}while (str != null);
        			
        		    prons = new String[pron.size()];
	                for (int j = 0; j < pron.size(); j++)
	                {
	                    prons[j] = (String)pron.get(j);
	                }
	                
	                reader.close();
        	    }
                sls2bsfOutFile.delete(); // delete regardless so you can re-use name on next call
        	}
		}
		catch(Exception e)
		{
		    Log.log(this,e);
		}
		// A null result here makes getSNLKPronunciations return null instead of its one-element
		// default.
		return prons;
	}
	
    // ****************************************************************
	// ***** IEngineGrammarTest implemenation
    // ****************************************************************
	
    public boolean emptyExample()
    {
    	// True before the first nextExample and again after the enumeration runs out.
    	return example == null;
    }
    
    public int endRecorder() {
    	return doEndRecorder();
    }
    
    public static native int doEndRecorder();

    public String getExampleIPA()
    {
    	// Valid only after nextExample has returned true; example is null at other times.
    	return example.ipa;
    }

    public String getExampleText()
    {
    	return example.example;
    }
    
	public InputStream getIPATable()
	{		
	    // Looks for a table named by language and country, for example table_en_US.utf8, then for
	    // one named by language only, table_en.utf8; returns null if neither opens. The caller
	    // owns the returned stream and must close it.
	    String separator = "_";
        String engine = "table";
        String engineFolder = "com/ibm/voicetools/engines/wvs/";
        String desiredLocaleStr = this.getLocale().getLanguage() + "_" + this.getLocale().getCountry();
        String IPATableFile = engineFolder + engine + separator + desiredLocaleStr + ".utf8";

        String runtimeFolder = "platform:/plugin/com.ibm.voicetools.engines.wvs/runtime/";
		URL tableURL = null;
        try
        {
            // FileLocator.toFileURL gives a file: URL for the plugin resource so that it can be
            // opened with FileInputStream.
            tableURL = FileLocator.toFileURL(new URL(runtimeFolder + IPATableFile));		            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }		        	            
        String tableFilePath = null;
	    if(tableURL != null && tableURL.getProtocol().equals("file"))		           
	    {
            tableFilePath = tableURL.getFile();
            tableFilePath = tableFilePath.replace('/', File.separatorChar);
	    }
	    else
	    {
	        tableFilePath = VoiceToolkit.alternatePlatformParser(runtimeFolder + IPATableFile);
	    }
		FileInputStream in = null;
	    
        // Any failure to open leaves in null, which triggers the language-only attempt below.
        try {in = new FileInputStream(tableFilePath);} catch (Exception e) {}
    	
    	// try language-dependant default table
    	if (in == null)
    	{
            // The second attempt rebuilds the name with the country part left out.
            separator = "_";
            engine = "table";
            engineFolder = "com/ibm/voicetools/engines/wvs/";
            desiredLocaleStr = this.getLocale().getLanguage();
            IPATableFile = engineFolder + engine + separator + desiredLocaleStr + ".utf8";
            try
            {
                tableURL = FileLocator.toFileURL(new URL(runtimeFolder + IPATableFile));		            
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }		        	            
            tableFilePath = null;
    	    if(tableURL != null && tableURL.getProtocol().equals("file"))		           
    	    {
                tableFilePath = tableURL.getFile();
                tableFilePath = tableFilePath.replace('/', File.separatorChar);
    	    }
    	    else
    	    {
    	        tableFilePath = VoiceToolkit.alternatePlatformParser(runtimeFolder + IPATableFile);
    	    }
    		
    		try {in = new FileInputStream(tableFilePath);} catch (Exception e) {}
    	}
    	return in;
	}
	
	public Locale getLocale() {
		return currentLocale;
	}

	// the local engine offers no recognizer or synthesizer service (IRecognizer, ISynthesizer)
	public IRecognizer getRecognizer() throws EngineNotFoundException {
		throw new EngineNotFoundException("no recognizer service in the local engine");
	}

	public ISynthesizer getSynthesizer() throws EngineNotFoundException {
		throw new EngineNotFoundException("no synthesizer service in the local engine");
	}

	public IEngineLocale getLocaleObj() {
		// A new locale helper is created on every call; no state is shared between them.
		return new com.ibm.voicetools.engines.wvs.WVSEngineLocale();
	}

	public Locale[] getLocales() {
		return WVSEnginesPlugin.queryLocaleList();
	}

	public String[] getSNLKPronunciations(String snlk)
	{
		// The default is a one-element array holding the input itself. For Chinese, Cantonese and
		// Japanese locales it is replaced by the helper's -s output, which may be null.
		String[] pron = new String[1];
		pron[0] = snlk;
		if (useVVSNLK()) {
			pron = convertToSoundsLike(recoGetLocale(getLocale()),snlk);
		}

		return pron;
	}
	
	public boolean hasSPRDelimiters(String speech_pronunciation)
	{
		// Null or empty input counts as having no delimiters, while addSPRDelimiters turns the
		// same input into an empty string.
		if (speech_pronunciation == null || speech_pronunciation.length() == 0) return false;
		
		try
		{
			// 	Every token must carry the speech pronunciation prefix
			StringTokenizer st = new StringTokenizer(speech_pronunciation);
			while (st.hasMoreTokens())
				if (!st.nextToken().startsWith(IPATable.sprinitial(this)))
					return false;
		}
		catch (Exception e)
		{
			return true;		// Symbolizer would fail on exception, so return true and let it handle it
		}

		return true;
	}
	
    public void initExamples()
    {
        try
        {
            // Examples for the current locale come first; when there are none, the general list is
            // used.
            Vector v = IPATable.getExamples(this);
            if (v == null || v.isEmpty()) 
            {
            	v = IPATable.getExamples();
            }
            
            // Restarts the enumeration without clearing example, so emptyExample keeps reporting
            // the previous item until nextExample runs. If anything throws, exampleEnum keeps its
            // old value.
            exampleEnum = v.elements();
        }
        catch (Throwable t)
        {
        }
    }
    
	public int initReco() {
		// The recorder can start only when the vtengine library loaded in the static block;
		// otherwise the result is always -1.
		if (libraryLoaded) {
            URL url = null;
            String path = null;
            // The recorder receives the filesystem path of tsaudio.dll, resolved the same way as
            // the sls2bsf path.
            String IPATableFile="platform:/plugin/com.ibm.voicetools.ide/os/win32/x86/tsaudio.dll"; 
            try
            {
                url = Platform.resolve(new URL(IPATableFile));		            
            }
            catch (Throwable e)
            {
            }		        	            
            if(url != null && url.getProtocol().equals("file"))		           
            {
                path = url.getFile();
                path = path.replace('/', File.separatorChar);
            }
            else
            {
                path = VoiceToolkit.alternatePlatformParser(IPATableFile);
            }
            // Needs a non-null current locale.
            String localeStr = getLocale().toString();
            int codePage = 0;

    		WVSEngineLocale engineLoc = new WVSEngineLocale();
    		if (engineLoc != null)
    		{
    		    // Mapping to the engine locale and back normalizes the locale string before the
    		    // code page lookup.
    		    localeStr = engineLoc.getEngineLocaleFromLocale(localeStr);
    			localeStr = engineLoc.getLocaleFromEngineLocale(localeStr);
    			String cp = engineLoc.getCodePageFromLocale(localeStr);
    			// The code page must be numeric text; otherwise parseInt throws
    			// NumberFormatException out of this method.
    			codePage = Integer.parseInt(cp);
    		}

			// Only a native result of 0 counts as success; every other result becomes -1.
			if (doInitRecorder(localeStr, codePage, path) == 0)
				return 0;
		}
		
		return -1;
	}
	
	/* native method for speech recorder */
	public static native int doInitRecorder (String localeStr, int codePage, String path);
	
	/* native method for speech recorder */
	public static native boolean isEndOfPlaying();
	
	/* native method for speech recorder */
	public static native boolean isEndOfSpeech();
	    
	public boolean isLocaleSupported(Locale desiredLocale) {
	    // A null argument means the current locale.
	    if (desiredLocale == null) desiredLocale = getLocale();
		String localeStr = desiredLocale.toString();
		
		WVSEngineLocale localeObj = new WVSEngineLocale();
		localeStr = localeObj.getEngineLocaleFromLocale(localeStr);

		String[] list = WVSEnginesPlugin.queryLanguageList();
        boolean found = false;
        // The engine form of the locale is compared against the plugin's language list, ignoring
        // case.
        for (int i=0; i < list.length; i++)
            if (list[i].compareToIgnoreCase(localeStr) == 0)
            {
                found = true;
                break;
            }

        return found;
	}

	public void localeChanged(Locale locale) {
		setLocale(locale);
	}
	
    public boolean nextExample()
    {
        // Needs exampleEnum set by initExamples. When it runs out, both fields are cleared, so
        // calling again without initExamples dereferences null.
        if(exampleEnum.hasMoreElements())
        {
            example = (IPATable.Example)exampleEnum.nextElement();
            return true;
        }
        exampleEnum = null;
        example = null;
        return false;
    }

    
	public boolean prefersSNLK(Locale locale) {
		if (locale == null)	locale = getLocale();
		
		// These three locale families send SNLK work to the sls2bsf helper through useVVSNLK.
		return EngineInterface.isLocaleChinese(locale) || EngineInterface.isLocaleCantonese(locale) || EngineInterface.isLocaleJapanese(locale);
	}
	
    // ****************************************************************
	// ***** IEngineRecoPronunciations
    // ****************************************************************

    public void recoAddWord(String text, String[] pronunciations) throws EngineNotFoundException {
        if (!recognizer)
            throw new EngineNotFoundException();

        // With no pronunciations the word is added on its own; otherwise there is one native call
        // per pronunciation. Native return codes are ignored.
        if (pronunciations == null || pronunciations.length == 0)
        	doAddWord(text);
        else
        	for (int i = 0; i < pronunciations.length; i++)
        		doAddPronunciation(text, pronunciations[i]);
    }
    
    //native method for speech recorder
    public static native int doAddPronunciation (String text, String pron);
    
    //native method for speech recorder
    public static native int doAddWord (String text);
    
    public String[] recoCheckVocabulary(String[] words) throws EngineNotFoundException {
        if (!recognizer)
            throw new EngineNotFoundException();
        
        return null;
    }
    
	public void recoClose() {
		// The native recorder is ended first and its return code is ignored; the flag is cleared
		// regardless.
		endRecorder();
		recognizer = false;
	}
    
	public Locale recoGetLocale(Locale desiredLocale) {
		if (desiredLocale == null)	desiredLocale = getLocale();
		
		String localeStr = desiredLocale.toString();
		
		WVSEngineLocale localeObj = new WVSEngineLocale();
		localeStr = localeObj.getEngineLocaleFromLocale(localeStr);

		// Expects the engine locale in the form xx_YY: "en_US" gives Locale("en","US"). A string
		// shorter than five characters throws StringIndexOutOfBoundsException.
		Locale locale = new Locale(localeStr.substring(0,2), localeStr.substring(3,5));
		
		return locale;
	}

	public String recoGetPronunciationFromRecording(String name, boolean use_vv_pros){
		return doGetPronunciationFromRecording(name, use_vv_pros);
	}
	
	//native method for speech recorder
	public static native String doGetPronunciationFromRecording(String name, boolean use_vv_pros);	
	
	public String[] recoGetPronunciations(String word, boolean convert) {        
	    return doGetRecoPronunciations(word, convert);
	}
	
	//native method for speech recorder
	public static native String[] doGetRecoPronunciations(java.lang.String str, boolean convert); 

	// the pronunciations of each word that has some, word to String[]
	public Map recoGetPronunciations(String[] words, boolean convert) {
		// Null input gives null; words with a null result are left out, and a repeated word keeps
		// its last result.
		if (words == null) return null;
		Map pronunciations = new HashMap();
		for (int i = 0; i < words.length; i++) {
			String[] prons = recoGetPronunciations(words[i], convert);
			if (prons != null) pronunciations.put(words[i], prons);
		}
		return pronunciations;
	}
	
	public boolean recoInitialize() throws EngineNotFoundException {
		// The installed check runs on every call, even when the recognizer is already up.
		if (!engineInstalled) 
			throw new EngineNotFoundException();
		
		if (!recognizer) 
		{
			// The flag is set only when initReco returns 0, so a failed start can be retried
			// later.
			if (initReco() == 0)
			{
				recognizer = true;
				return true;
			}
			return false;
		}
		
		return true;
	}
	
	public boolean recoIsAvailable() {
		return recognizer;
	}
	
	public boolean recoIsValidPronunciation(String pron_symbols) {
		return true;
	}

	public boolean recoIsWordInVocabulary(String word) throws EngineNotFoundException
	{
		if (!recognizer) throw new EngineNotFoundException();
		
        return doIsWordInVocabulary(word);

	}
	
	//native method for speech recorder
    public static native boolean doIsWordInVocabulary (String word);

	public int recoPlayRecording()
	{
		// Unlike the word methods, this does not check the recognizer flag. A result of 0 means
		// playback started; only then, and only with a listener set, a watcher thread later calls
		// donePlaying.
		int playing = doPlayRecording();

		if (playing==0) {
		  if (listenerReco != null)
			new PlayingListeningThread(this).start();
		}
		
		return playing;
	}
	
	//native method for speech recorder
	public static native int doPlayRecording();	

	public void recoRemoveWords(String[] words) throws EngineNotFoundException {
        if (!recognizer) throw new EngineNotFoundException();

        // Null means nothing to remove. Each word gets its own native call, and return codes are
        // ignored.
        if (words == null) return;
        
        for (int i = 0; i < words.length; i++)
            doRemoveWord(words[i]);
    }

	//native method for speech recorder
    public static native int doRemoveWord (String word);
	
	public int recoStartRecording(String name)
	{
		// On 0, and only with a listener set, a watcher thread reports doneRecording when the
		// native end-of-speech flag rises or after about 30 seconds.
		int recording = doStartRecording(name);
		
		if (recording==0) {
  		  if (listenerReco != null)
			new RecordingListeningThread(this).start();
		}
		
		return recording;
	}
	
	//native method for speech recorder
	public static native int doStartRecording(String name);

	public int recoStopPlaying()
	{
		return doStopPlaying();
	}
	
	//native method for speech recorder
	public static native int doStopPlaying();	

	public int recoStopRecording()
	{
		return doStopRecording();
	}
	
	//native method for speech recorder
	public static native int doStopRecording();

    // ****************************************************************
	// ***** IEngineGrammarTest implemenation
    // ****************************************************************

	public EngineGrammarTestInterface recoTestGrammars(String[] grammars, EngineGrammarTestListener listener) throws EngineNotFoundException {
	    // Without a listener no tester is created and null is returned. The tester receives the
	    // engine form of the current locale.
	    if (!engineInstalled) throw new EngineNotFoundException();
		
	    EngineGrammarTestInterface engine = null;
	    
	    if (listener != null)
	    {
		    String localeStr = getLocale().toString();
			
			WVSEngineLocale localeObj = new WVSEngineLocale();
			if (localeObj != null)
			{
				localeStr = localeObj.getEngineLocaleFromLocale(localeStr);
			}

	    	engine = new com.ibm.voicetools.engines.wvs.WVSEngineGrammarTestInterfaceImpl(localeStr);
		    engine.setListener(listener);
		    engine.setGrammars(grammars);
	    }
	    
		return engine;
	}
	
    // ****************************************************************
	// ***** IEngineNLUTest implemenation
    // ****************************************************************

	public EngineNLUTestInterface recoNLUTest(EngineNLUTestListener listener) throws EngineNotFoundException {
	    // As with grammar tests, a null listener gives null, and the tester is built for the
	    // engine form of the current locale.
	    if (!engineInstalled) throw new EngineNotFoundException();
	    
	    EngineNLUTestInterface engine = null;
	    	    
	    if (listener != null)
	    {
		    String localeStr = getLocale().toString();
			
			WVSEngineLocale localeObj = new WVSEngineLocale();
			if (localeObj != null)
			{
				localeStr = localeObj.getEngineLocaleFromLocale(localeStr);
			}
			engine = new com.ibm.voicetools.engines.wvs.WVSEngineNLUTestInterfaceImpl(localeStr);
	        engine.setListener(listener);
	    }
	    
	    return engine;
	}

	// *******************************************************************************
	// *****
    // ****************************************************************
    
	// remove locale listener
	
	public void removeLocaleListener(EngineLocaleListener listener)
	{
		WVSEnginesPlugin.removeLocaleListener(listener);
	}
	
	// *******************************************************************************
	// ***** IEngineSynthPronuncuations implementation
    // ****************************************************************

	
	public String removeSPRDelimiters(String speech_pronunciation)
	{
		// Null or empty input gives an empty string.
		if (speech_pronunciation == null || speech_pronunciation.length() == 0) return "";
		
		String s = "";
		try
		{
			StringTokenizer st = new StringTokenizer(speech_pronunciation);
			while (st.hasMoreTokens())
			{
				String next = st.nextToken();
				// A token may hold several segments back to back: sprinitial ab ] sprinitial cd ]
				// yields "ab cd". Each pass emits the text between the prefix and the next "]",
				// then moves past that "]". A token that lacks the prefix or a "]" contributes
				// nothing, and processing of a token stops at the first part without the prefix.
				int end = next.indexOf("]");
				while (end != -1 && next.startsWith(IPATable.sprinitial(this)))
				{
					s += next.substring(IPATable.sprinitial(this).length(), end) + " ";
					if (end < next.length()-1)
					{
						next = next.substring(end+1);
						end = next.indexOf("]");
					}
					else
						end = -1;
				}
			}
			s = s.trim();
		}
		catch (Exception e)
		{
			return speech_pronunciation;
		}
		
		return s;
	}

    // ****************************************************************
	// ***** engine listener
    // ****************************************************************

	public void setEngineListener(EngineListener listener) {
		// The watcher threads read this field on every poll; setting it to null makes a running
		// watcher stop early and skip its callback.
		listenerReco = listener;
	}
	
	// ****************************************************************
	
	public boolean setLocale(Locale locale)
	{
		// Compares references, so a distinct but equal Locale object still triggers the restart.
		// Passing null throws from isLocaleSupported, because currentLocale is already null by
		// then.
		if (currentLocale != locale)
		{
			currentLocale = locale;
			// If the new locale is unsupported, the initialize calls below throw, the exception is
			// swallowed, and the services stay closed with their flags false.
			engineInstalled = isLocaleSupported(locale);
			if (recoIsAvailable())
			{
				try
				{
					recoClose();
					recoInitialize();
				}
				catch (EngineNotFoundException e){}
			}
			if (synthIsAvailable())
			{
				try
				{
					synthClose();
					synthInitialize();
				}
				catch (EngineNotFoundException e){}
			}
		}
		
		// Returns true in every case, even when a restart failed.
		return true;
	}
	
	// check if the engine supports reco to a file - for now return true
	public boolean supportsPronunciationFromAudioFile() {
		return true;
	}
	
	// check if the engine supports tts to a stream - for now true
	public boolean supportsTTStoAudioStream() {
		return true;
	}

	// check if the engine supports tts to a file - false for now
	public boolean supportsTTStoFile() {
		return false;		
	}
	
	// WVS close
    public void synthClose() {
    	// Drops the TTS handle, so the next synthInitialize obtains it again from
    	// WVSTTSEnginesImpl.
    	synthesizer = false;
		synth = null;
	}

    // Set default format (for checking)
    public AudioFormat synthGetAudioFormat() {
    	
		AudioFormat.Encoding enc = AudioFormat.Encoding.PCM_SIGNED;
		float sampleRate = 8000;
		int sampleSizeBits = 16;
		int channels = 1;
		// 1 channel times 16/8 gives a 2-byte frame; at 8000 Hz this is 16000 bytes per second,
		// little-endian.
		int frameSize = channels * (sampleSizeBits/8);
		float frameRate = sampleRate;
		boolean bigEndian = false;
		
		AudioFormat defaultFormat = new AudioFormat(enc,sampleRate,sampleSizeBits,channels,frameSize,frameRate,bigEndian);	        	
		
    	return defaultFormat;
    }
	
	public EngineAudio synthGetAudioFromText(String text, AudioFormat format) {
		
		if (synthesizer) {
			
			AudioFormat myFormat = format;
			
			// Without a format from the caller, the default 8000 Hz format is used.
			if (myFormat == null)
			{
			   myFormat = this.synthGetAudioFormat();
			}
			
			// 1 selects the higher sample rate in the engine, 0 the lower one
			int sampleRate = 0;
			// 8000 Hz gives 0 and 22050 Hz gives 1; exactly 11000 still gives 0.
			if (myFormat.getSampleRate() > 11000)
			{
			   sampleRate = 1;
			}
			
			// The text is wrapped in a speak element without escaping, so any markup in it reaches
			// the engine as markup.
			byte[] pcmAudio = synth.speakToBuffer("<speak>" + text + "</speak>", 0, getLocale().toString(),sampleRate);
			// The buffer is tagged with myFormat as given; no conversion is done.
			return new EngineAudio(pcmAudio, myFormat);
		}
		
		// When the synthesizer is not initialized the result is null, not an exception.
		return null;
	}
	
	public Locale synthGetLocale(Locale desiredLocale) {
		if (desiredLocale == null)	desiredLocale = getLocale();
		
		return desiredLocale;
	}
	
	public java.lang.String synthGetPhoneme(String text) throws EngineNotFoundException {
		// The phonemes go from delimited SPR to plain SPR to IPA; a missing synthesizer propagates
		// as EngineNotFoundException.
		return (convertSPRtoIPA(removeSPRDelimiters(synthGetSPRPhoneme(text))));
	}
	
	// WVS implementation
	public java.lang.String synthGetSPRPhoneme(String text) throws EngineNotFoundException {
		if (!synthesizer) throw new EngineNotFoundException();
		
		String speech = "";
		String wvs_phones ="";
		try {
            wvs_phones  = synth.getPhonemes("<speak>" + text + "</speak>",getLocale().toString());
		}catch(Throwable t){
						// Any Throwable from the TTS call becomes EngineNotFoundException, which
						// convertSNLKtoSPR relies on to fall back to recognizer pronunciations.
						throw new EngineNotFoundException();
		}
		if(wvs_phones.length()>0)
			speech = addSPRDelimiters(removeSPRDelimiters(wvs_phones));
		return speech;

	}
	
	// initialize WVS
	
	public boolean synthInitialize() throws EngineNotFoundException {
		if (!engineInstalled) throw new EngineNotFoundException();
		
		boolean init = false;
		
		// A new connection is attempted when either the flag is false or the handle is missing;
		// otherwise the call reports success right away.
		if (!synthesizer || synth == null)
		{
			// try to connect to WVSTTSEngineInterface
			synth = WVSTTSEnginesImpl.getInstance(); 
			// A null instance leaves synthesizer false and returns false, without throwing.
			if (synth != null)
			{
				synthesizer = true;
				init = true;
			}
		}
		else
			init = true;

		return init;
	}
    
	public boolean synthIsAvailable() {
		return synthesizer;
	}
	
	
	public void synthSayIPA(String pron) throws EngineNotFoundException {
		if (!synthesizer) throw new EngineNotFoundException();
		
		// Delimiters are added here, so synthSaySPR sees every token prefixed and does not wrap
		// them again.
		synthSaySPR(addSPRDelimiters(convertIPAtoSPR(pron)));
	}
	
	// speak a sounds-like spelling
    public void synthSaySNLK(String pron) throws EngineNotFoundException
    {
        // Only Chinese and Cantonese take the pronunciation route; every other locale, Japanese
        // included, speaks the spelling as plain text.
        if (!EngineInterface.isLocaleChinese(getLocale()) && !EngineInterface.isLocaleCantonese(getLocale()))
            this.synthSayText(pron);
        else
        {
        	// Only the first helper pronunciation is used; it goes from BSF to IPA and then
        	// through synthSayIPA.
        	String[] ipa = convertSNLKtoBSF(pron);
        	if(ipa == null || ipa[0] == null) // protects against calls to TTS with invalid input
        	{
        		this.synthSayText(pron);
        	}
        	else
        	{
	        	ipa[0] = convertBSFtoIPA(ipa[0]);
	            this.synthSayIPA(ipa[0]);
        	}
         
        }
    }
	
	public void synthSaySPR(java.lang.String pron) throws EngineNotFoundException{
		if (!synthesizer) throw new EngineNotFoundException();
		
		String text = pron;
		// Delimiters are added only when some token lacks the SPR prefix.
		if (!hasSPRDelimiters(pron)){
		   text = addSPRDelimiters(pron);
        }
		
		try {
            synth.speakToDevice("<speak>"+text+"</speak>", 0, getLocale().toString(), 0);
		}catch(Throwable t){
				throw new EngineNotFoundException();
		}
	}
	
	public void synthSayText(java.lang.String text)throws EngineNotFoundException
	{
	    if (!synthesizer) throw new EngineNotFoundException();
		try {
            synth.speakToDevice("<speak>"+text+"</speak>", 0, getLocale().toString(), 0);
		}catch(Throwable t){
				throw new EngineNotFoundException();
		}
	}

	public boolean synthWriteFileFromTTS(File outputfile, String tts_string, AudioFormat format) {
		// Matches supportsTTStoFile: writing to a file is not offered, so this always reports
		// failure.
		return false;
	}
	
	// *******************************************************************************
	// *****
	
	private boolean useVVSNLK() {
		// All SNLK routing in this class goes through this check, so the choice depends only on
		// the current locale.
		return prefersSNLK(getLocale());
	}
	
	// *******************************************************************************
	// *****
    static {
    	try
		{
    	    // A failure here is only printed and logged; libraryLoaded depends only on vtengine.
    	    System.loadLibrary ("smapi");
		}
		catch (Error error) 
		{
			System.out.println("loadLibrary error: " +  error.getMessage());
			String s = "loadLibrary error: " +  error.getMessage();
			Log.log(WVSEngineWorker.class, s);
		}
    	
    	try
		{
    	    System.loadLibrary ("vtengine");
    	    // Reached only if vtengine loaded; initReco checks this flag before calling any native
    	    // recorder method.
    	    libraryLoaded = true;
		}
		catch (Error error) 
		{
			System.out.println("loadLibrary error: " +  error.getMessage());
			String s = "loadLibrary error: " +  error.getMessage();
			Log.log(WVSEngineWorker.class, s);
		}
	} 
}
