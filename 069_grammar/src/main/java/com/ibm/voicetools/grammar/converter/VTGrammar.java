package com.ibm.voicetools.grammar.converter;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 *
 * Abstract class to be used as superclass for all supported speech grammar
 * formats.
 */
public abstract class VTGrammar {

    // needed elements for any speech grammar
    ArrayList m_asPublicRules = new ArrayList();
    ArrayList m_aRules = new ArrayList();
    ArrayList m_aTags = new ArrayList();
    
    // persistent, but optional data
    String m_sLanguage = null;
    String m_sEncoding = null;
    String m_sRootRule = null;
    String m_sTagFormat = null;
    
    // many supported grammar formats don't care about this
    boolean m_fPrecompiledGram = false;

    final char SPACE = ' '; 
	final String NEWLINE = "\r\n";
	final String USEnglish = "en-US";
	final String ISO_8859 ="ISO-8859-1";

	final String VOICE = "voice";
	final String DTMF = "dtmf";
	
	protected boolean convertTTS = false;	
	/**
	 * Static, so shared by every grammar; the last read call sets it for all of them.
	 */
	protected static boolean doNotConvertTags;
	
	
	String gramMode = VOICE;
	ArrayList tagList = new ArrayList();

	/**
	 * read in the grammar from reader into internal representation
	 */
	protected abstract void read(Reader r) throws SyntaxException;
	
	/**
	 * write the encoded grammar to writer
	 */
	public abstract void write(Writer w);
	
	/**
	 * read in the file from reader into internal representation
	 * @param r
	 * @param isTc
	 * @throws SyntaxException
	 */
	public void read(Reader r, boolean isTc) throws SyntaxException 
	{
		// Defaults to no TTS conversion and tags left unconverted.
		read(r,isTc,false,true);
	}

	public void read(Reader r, boolean isTc, boolean bConvertTTS) throws SyntaxException 
	{
		read(r,isTc,bConvertTTS,true);
	}
	
	public void read(Reader r, boolean isTc, boolean bConvertTTS, boolean bDoNotConvertTags) 
	throws SyntaxException 
	{
		convertTTS = bConvertTTS;
		doNotConvertTags = bDoNotConvertTags;
		setPrecompiledGram(isTc);
		read(r);
	}	
		
	/** read in the file from reader into internal representation
	 * @param sFileName
	 * @param m_fPrecompGram
	 */ 
	public void readFile (String sFileName, boolean m_fPrecompGram, boolean bConvertTTS) throws SyntaxException, IOException
	{
		convertTTS = bConvertTTS;
		// A missing or unreadable file raises its IOException to the caller.
		// FileReader decodes with the platform default charset, not m_sEncoding.
		File fin = new File(sFileName);
		FileReader reader = new FileReader(fin);
		try {
			read(reader, m_fPrecompGram);
		} finally {
			reader.close();
		}
	}
	
	public void readFile (String sFileName, boolean m_fPrecompGram) throws SyntaxException, IOException
	{
		readFile(sFileName,m_fPrecompGram, false);
	}
	
	
	public void writeFile (String sFileName) 
	{
		// Write errors are logged, not thrown. FileWriter also uses the platform default charset.
		try {
			File fout = new File(sFileName);
			FileWriter writer = new FileWriter(fout);
			write(writer);
			writer.close();
		} catch (IOException e) {
			Log.log(this, "Could not write grammar file " + sFileName + ": " + e.getMessage());
		}
	}
	
	public void writeFile (String sFileName, int writemode) {
	
		// 0 selects voice and any other value DTMF. The mode stays set on this object for later
		// writes.
		if (writemode == 0)
		{
    		gramMode = VOICE;
		} 
		else
		{
		    gramMode = DTMF;
		}
	
		writeFile(sFileName);
	}
	
	public void write (Writer w, int iWriteMode) {
	
		if(iWriteMode == 0){
		    gramMode = VOICE;
		} else
		{
		    gramMode = DTMF;
		}
		
		write(w);

	}
	/**
	 * Copies the grammar data of the specified VTGrammar to this VTGrammar
	 * @param vtGrm
	 */
	public void copyData(VTGrammar vtGrm) {
	    // Language and encoding pass through getters that fall back to workbench or system
	    // defaults, so a null in vtGrm becomes a concrete value here.
	    setPrecompiledGram(vtGrm.isPrecompiledGram()); 
	    setLanguage(vtGrm.getLanguage());
	    setEncoding(vtGrm.getEncoding());
	    setTagFormat(vtGrm.getTagFormat());
	
	    // Rules are appended to any already present. The tag list is the same object as vtGrm's,
	    // not a copy.
	    putRules(vtGrm.getRules());
	    putTags(vtGrm.getTags());
	}

    public String[] getPublicRuleNames() {
    
    	// Two passes: the count sizes the array, then names are filled in rule order.
    	int nCount = 0;
        int nRules = m_aRules.size();
        for (int nDex = 0; nDex < nRules; nDex++)
        	if (((GrammarRule)m_aRules.get(nDex)).m_fIsPublic) 
        		nCount++;
        
        String[] asNames = new String[nCount];
        
        for (int nX = 0,nName = 0; nX < nRules; nX++)
        	if (((GrammarRule)m_aRules.get(nX)).m_fIsPublic) 
        		asNames[nName++] = ((GrammarRule)m_aRules.get(nX)).m_sRuleName;
        
        return asNames;
    }
    
    public GrammarRule[] getRules() {

        int nLength = m_aRules.size();
        // A new array holding the same GrammarRule objects.
        GrammarRule[] twRules = new GrammarRule[nLength];
        
        for (int nX = 0; nX < nLength; nX++){

                twRules[nX] = (GrammarRule)m_aRules.get(nX);
        }
        
        return twRules;
    }
	public ArrayList getTags() {
		return tagList;
	}

    public void putRules(GrammarRule[] twRules) {
        
        int nNumRules = twRules.length;
        for (int nDex = 0; nDex < nNumRules; nDex++)
    		m_aRules.add(twRules[nDex]);
    }
	public void putTags(ArrayList tags) {
		tagList = tags;
	}
	
    public void setLanguage(String sLine) {

        this.m_sLanguage = sLine;
    }
    
    public String getLanguage() {

        String sLanguage = null;
        
        if(m_sLanguage == null){
            // Get the current language
	        IWorkbench workbench = null;
	        // getWorkbench throws when no workbench is running, which leaves workbench null and
	        // selects the fallback.
	        try     //this just checks whether this is running within the platform
	        {                           
	            workbench = PlatformUI.getWorkbench();
	        }
	        catch (Exception e)
	        {
	        }
        	if (workbench != null) {
        		sLanguage = VoiceToolkitPlugin.getDefault().getCurrentLocale();
        	} 
        	if (sLanguage == null) {
				// The JVM locale string uses an underscore, e.g. en_US, unlike the en-US form of
				// USEnglish.
				sLanguage = Locale.getDefault().toString();	
			}
    	} else {
            sLanguage = m_sLanguage;    	    
    	}

    	return sLanguage;	
    }
    public String getTagFormat() {
        return m_sTagFormat;
    }
    public void setTagFormat(String tagFormat) {
        m_sTagFormat = tagFormat;
    }

	// valid encodings: ISO-8859-1 UTF-8 UTF-16 etc
    public void setEncoding(String sLine) {
    
        this.m_sEncoding = sLine;
    }

    // falls back to the workbench or system encoding if no encoding was specified
    public String getEncoding() {

        String sGrammarEncoding = null;
        
        if(m_sEncoding == null){
        	IWorkbench workbench = null;
	        try     //this just checks whether this is running within the platform
	        {                           
	            workbench = PlatformUI.getWorkbench();
	        }
	        catch (Exception e)
	        {
	        }
        	if (workbench != null) {
        		sGrammarEncoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
        	} else {
        		sGrammarEncoding = getSystemEncoding();
            }
    	} else {
    		sGrammarEncoding = m_sEncoding;    	    
    	}
    	// Prints to standard output on every call.
    	trace(this, sGrammarEncoding);
    	return sGrammarEncoding;
    }

    private String getSystemEncoding(){
        ByteArrayOutputStream pos = new ByteArrayOutputStream();
    	OutputStreamWriter dummy = new OutputStreamWriter(pos);	
    	String TESenc = dummy.getEncoding();
    	
    	StringBuffer syspage = new StringBuffer(TESenc);

    	// keep only the digits of the JVM encoding name (the OS code page)
    	for (int i = 0; i < syspage.length(); i++){
    		// i-- is needed because deleteCharAt shifts the next character into position i.
    		// Example: Cp1252 leaves 1252.
    		if(!Character.isDigit(syspage.charAt(i))){
    			syspage.deleteCharAt(i);
    			i--;
    		}
    	}
    	String sysp = syspage.toString();
    	sysp = new VoiceToolkitLocale().getEncodingfromOSCodePage(sysp);
    	
    	return sysp;
    }

    /**
     * Ignores m_sEncoding and always reports the workbench or system encoding.
     */
    public String getDefaultEncoding (){

        IWorkbench workbench = null;
        String sEncode = null;
        
    	try     //this just checks whether this is running within the platform
        {                           
            workbench = PlatformUI.getWorkbench();
        }
        catch (Exception e)
        {
        }
    	
    	if (workbench != null){
    	    sEncode = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
    	    Log.log(this,"WorkBench Encoding is: " + sEncode);
    	}   
    	else {
    	    sEncode = getSystemEncoding();
    	    Log.log(this,"System Encoding is: " + sEncode);
    	}
    	return sEncode;
    }	

    public void setPrecompiledGram(boolean m_fPrecompGram) {

        this.m_fPrecompiledGram = m_fPrecompGram;
    }
    
    public boolean isPrecompiledGram() {

        return m_fPrecompiledGram;
    }
		
    public void trace(String msg){
        System.out.println(msg);
    }

    public void trace(Object object, String msg){
        String  sClassName = object.getClass().getName();
        // Prints only the simple class name, e.g. a.b.Foo gives Foo.
        System.out.print(sClassName.substring(sClassName.lastIndexOf(".")+1,sClassName.length()) +  ": ");
        System.out.println(msg);
    }
		
	public GrammarRule getRule(String rulename){
		for ( int i = 0; i < m_aRules.size(); i++){
			// The first rule with that name wins; null if none matches.
			if (((GrammarRule)m_aRules.get(i)).m_sRuleName.equals(rulename)){
				return (GrammarRule)m_aRules.get(i);
			}
		} return null;
	}

	public abstract void clear();
	public abstract void reset();

	/**
	 * Resolves a file encoding
	 * @param m_sEncoding
	 * @return
	 * @throws Exception
	 */
	public abstract String getEncoding (String m_sEncoding) throws Exception;
    
}
