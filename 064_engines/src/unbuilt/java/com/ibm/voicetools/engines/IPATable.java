package com.ibm.voicetools.engines;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static cache of four phone-conversion tables read from a per-locale UTF-8 table. All state is
 * shared, so a call for another engine or locale rebuilds everything.
 */
public class IPATable {

    // Flags that indicate we need to reparse the table
    private static EngineInterface engine   = null;
    private static Locale          locale   = null;
    
	// Fields from the table
	private static T   ipa2synth;
	private static T   ipa2reco;
	private static T   synth2ipa;
	private static T   reco2ipa;
    private static Vector examples;
    private static String	sprinitial;
    private static boolean syllables;
    private static String	floatString;
      
    static boolean dbg = System.getProperty("com.ibm.speech.util.table.debug") !=null;
    
    /**
     * These convert functions are public, so that you can convert from IPA
     * to Engine, and vice versa
     */
    public static String ipa2synth (String utf8, EngineInterface e) {
		parse(e);
		return ipa2synth.convert(utf8); 
	}
    public static String ipa2reco  (String utf8, EngineInterface e) {
    	parse(e);
    	return ipa2reco.convert(utf8); 
    }
    public static String synth2ipa (String utf8, EngineInterface e) { 
		parse(e); 
		return synth2ipa.convert(utf8); 
	}
    public static String reco2ipa  (String utf8, EngineInterface e) {
		parse(e);
		return reco2ipa.convert(utf8); 
	}
	public static Vector getExamples () throws Exception{ return getExamples(null); }
	public static Vector getExamples(EngineInterface e) throws Exception{ 
		parse(e);
		return examples; 
	}
    public static String sprinitial(EngineInterface e) { parse(e); return sprinitial; }
    public static boolean    syllables(EngineInterface e) { parse(e); return syllables; }


	/**
	 * Two step process - the synthesizer needs IPA2Synth and IPA(table), 
	 * the recognizer uses IPA2Reco and IPA(table). And finally, you might want
	 * some examples.
	 * 
	 * This method parses a table of example words and corresponding IPA and phone strings.
	 * The file is locale dependent.
	 * 
	 * A '-' sign means there is no representation in that engine.
	 * An entry starting with '-' will not be put into the convert table. For display
	 * to the user, treat this as blank/no data. 
	 */
    private static void parse(EngineInterface e) {
        // The cache key is the engine reference plus the identity of its Locale object. An equal
        // but distinct Locale triggers a reparse.
        if ( e!=null && e==engine && e.getLocale() == locale ) return;
        
        // set up our default global values for every "parse" call (so in case a table leaves
        // out a setting it will start with our default)
	    sprinitial = "`[";
	    syllables  = true;
	    floatString = "float";
	    
        // Checked exceptions are rethrown unchecked, and only the message is kept.
        try {parseWithExceptions(e); } catch (Exception ex) { throw new RuntimeException(ex.getMessage()); }
    }

	private static void parseWithExceptions(EngineInterface e) throws Exception{
        ipa2synth = new T();
     	ipa2reco  = new T();
     	synth2ipa = new T();
     	reco2ipa = new T();
        examples  = new Vector();

		char space = '_';
		InputStream is;
		if (e!=null) locale = e.getLocale(); else if (locale==null) locale = Locale.getDefault();
		
		// An IEngineIPA engine supplies its own table. Otherwise the bundled resource is tried
		// with country first, then by language alone, e.g. table_en_US.utf8 before table_en.utf8.
		if (e!=null && e instanceof IEngineIPA) {
			is = ((IEngineIPA)e).getIPATable();
		} else {
			String prefix = "com/ibm/voicetools/engines/table";
			String lang=locale.getLanguage();
			String cntry=locale.getCountry();
			is = ClassLoader.getSystemResourceAsStream( prefix+"_"+lang+"_"+cntry+".utf8");
			if (is==null)
			is = ClassLoader.getSystemResourceAsStream( prefix+"_"+lang+".utf8");			
		}

	    if (is==null) throw new Exception("IPA not supported for locale "+locale);

	    try {
	    InputStreamReader isr = new InputStreamReader(is, "UTF8");
	    BufferedReader br = new BufferedReader(isr);

		String line=br.readLine();
		while (line!=null) {
			line=line.trim();
			if (!line.startsWith("#") && !line.equals("")) {
				// A "---" line adds a null entry to examples, so readers of getExamples must allow
				// for nulls.
				if (line.startsWith("---")) {
					examples.addElement(null);
				} else {
					StringTokenizer st= new StringTokenizer(line);
					if (line.startsWith("@space")) {
						st.nextToken(); // skip space item
						// Only the first character is used. It affects only the data lines that
						// follow.
						space = st.nextToken().charAt(0);
					} else if (line.startsWith("@sprinitial")) {
						st.nextToken(); // skip sprinitial item
						sprinitial = st.nextToken(); 
					} else if (line.startsWith("@syllables")) {
						st.nextToken(); // skip syllables item
						syllables  = ((st.nextToken()).equalsIgnoreCase("true")); 
					} else if (line.startsWith("@float")) {
						st.nextToken(); // skip float item
						floatString = st.nextToken(); 
					} else if (line.startsWith("@reverse")) {
						// put reverses keys as they are inserted, so @reverse must come before the
						// entries of the tables it names.
						st.nextToken(); // skip 'reverse' item
						while (st.hasMoreTokens()) {
							String what = st.nextToken();
							if (what.equals("reco2ipa"))   reco2ipa.reverse   = true;
							if (what.equals("synth2ipa"))  synth2ipa.reverse   = true;
							if (what.equals("ipa2reco"))   ipa2reco.reverse   = true;
							if (what.equals("ipa2synth"))  ipa2synth.reverse   = true;
						}
					} else if (line.startsWith("@ipaprepend")) {
						st.nextToken(); // skip ipaprepend item
						String prepend = st.nextToken();
						// The prefix applies only to conversions from IPA to an engine.
						ipa2reco.prepend   = prepend;
						ipa2synth.prepend  = prepend;
					} else {
						String  word, _ipa, _synth, _reco;

						// The space character stands in for real spaces inside a token, so that
						// a multi-character phone can still be read as one token.
						
						word     = st.nextToken().replace(space, ' ');
						// Each data line needs four tokens: word, IPA, synth and reco. With fewer
						// tokens, nextToken throws NoSuchElementException.
						_ipa     = (_ipa   =st.nextToken()).replace(space, ' ');
						_synth   = (_synth  =st.nextToken()).replace(space, ' ');
						_reco    = (_reco   =st.nextToken()).replace(space, ' ')+" ";
							// The trailing space is needed to match in the convert codes.

						Example ex;
						// The arrow words add a mapping without adding an example. "-->" maps IPA
						// to engine, "<--" maps engine to IPA, and "<->" maps both ways.
						if (word.equals("-->")) 	    right(_ipa, _synth, _reco);
						else if (word.equals("<--")) 	left(_ipa, _synth, _reco);
						else if (word.equals("<->")) {
							right(_ipa, _synth, _reco);
							left(_ipa, _synth, _reco);
						} else {
							ex = new Example();		
							ex.example = word;
							ex.ipa     = _ipa;
							examples.addElement(ex);
							right(_ipa, _synth, _reco);
							left(_ipa, _synth, _reco);
						}
					}
				}
			}
			line=br.readLine();
		}
	    } finally { is.close(); }
	
	    engine   = e;
	    locale   = locale;
	}
	
	private static void right(String ipa, String synth, String reco) {
		ipa2synth.put(ipa, synth);
		ipa2reco.put(ipa, reco);		
	}

	private static void left(String ipa, String synth, String reco) {
		synth2ipa.put(synth, ipa);
		reco2ipa.put(reco, ipa);		
	}

	private static String reverse(String s) { return new StringBuffer(s).reverse().toString(); }

	static public class Example {
		public String example;
		public String ipa;
	}
	
	private static class T {
		Hashtable	table;
		int maxLen = 0;
		boolean reverse = false;
		String prepend = null;
		
		T() { table = new Hashtable(); }
		void put(String ipaString, String engString) {
				
			// An entry with either side starting with '-' has no representation in that engine and
			// is left out.
			if (ipaString.startsWith("-") || engString.startsWith("-")) return;
		
			// maxLen is taken before reversing, which keeps the length unchanged.
			if (ipaString.length()>maxLen) maxLen = ipaString.length();
			if (reverse) ipaString = reverse(ipaString);
			table.put(ipaString, engString);
		}
		
		/**
		 * This is a greedy longest match. At each position, keys from maxLen characters down to
		 * one are tried, and a character with no match is dropped. With keys "a" and "ay", the
		 * input "ay" maps through "ay" alone.
		 */
		public String convert(String in) {
			if (prepend != null)
				in = prepend + in;
			// Note that input tables may have spaces!!!! for multi-character phones!!
			String inBuf  = in+" ";
			if (reverse) {
				inBuf = reverse(inBuf);
			}
			in = inBuf.toString();
			int sPos=0;
			String out="";
			String nextIsFloat=null;
			
			while (sPos<in.length()) {
				boolean okGot = false;
				for (int len=maxLen;!okGot && len>0;len--) {
					if (sPos+len>inBuf.length()) continue;

					String subString = inBuf.substring(sPos, sPos+len);
					String lookingFor= null;
					String value=null;
					
					// After a value starting with floatString, the key just matched is tried as a
					// prefix of the next one, so a pair can map differently. The marker itself is
					// stripped from the output.
					if (nextIsFloat!=null) {
						lookingFor = nextIsFloat+subString;
						if ((value=(String)table.get(lookingFor))!=null) {
							nextIsFloat = null;
						}
					}
					if (value == null) {
						lookingFor = subString;
						value=(String)(table.get(lookingFor));
					}
					
					if (value!=null) {
						if (IPATable.dbg) IPATable.dbg(lookingFor+"->"+value+"/"+nextIsFloat);
						okGot = true;
						sPos+=len;
						if (value.startsWith(IPATable.floatString)) {
							nextIsFloat = lookingFor;
							value = value.substring(IPATable.floatString.length());
						}
						// In reverse mode the input was scanned backwards, so putting values in
						// front restores the original order.
						if (!reverse) out=out+value;
						else out=value+out;
					}
				}
				if (!okGot) sPos++;
			}
			// trim drops the spaces that engine values or the padding leave at the ends.
			return out.trim();
		}
	}

	static void dbg(String s) { if ( IPATable.dbg ) { System.out.println(s); } }

	public static void main(String args[]) {
		try {			
			// When testing, there is no engine, so you can only test the UTF8 files
			engine = null;
			locale   = Locale.getDefault();
			if (args.length>0) {
				locale = new Locale(args[0],"");
			}
			parse(engine);
			
		} catch (Exception e){
			e.printStackTrace();
		}
		cvt(".x'ay");
    }

	private static void cvt(String ipa) {
		String conv = ipa2synth.convert(ipa);
		System.out.println(ipa+"->"+conv);
	}
}
