package com.ibm.voicetools.engines;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * Each engine can have an optional table
 * that will map IPA pronunciation to and
 * from synthesis or recognition pronunciations.
 * <p>
 * 
 * Mapping is accomplished by 4 different mappings
 * stored in 4 hash tables:
 * <br>
 * ipa2synth, synth2ipa, ipa2reco, reco2ipa
 * <p>
 * 
 * Note: synth stands for synthesis, reco stands for recognition.
 * <p>
 * 
 * Engines without their own table use a resource
 * in the form:
 * <br>
 * table_<em>lang</em>_<em>country</em>.utf8
 * like
 * <br>
 * table_en_US.utf8
 * <p>
 * 
 *	The files are structured as follows.
 *  Each entry line has 4 columns:
 *  <li>example
 *	<li>IPA
 *	<li>synth
 *  <li>reco
 *  <p>
 *  The other special first column values are:
 *  <li>  --> only maps IPA to synth and reco
 *  <li>  <-- only maps synth and reco to IPA
 *  <li>  <-> maps both ways without adding an example
 */

public class IPATable {

	private static EngineInterface engine;
	private static Locale locale;

	// conversion tables
	private static ConversionTable ipa2synth, ipa2reco, synth2ipa, reco2ipa;
	private static Vector examples;
	private static String sprinitial; // sprinitial value
	private static boolean syllables;  
	private static String floatString;   // prefix of values whose key keeps repeating

	static public String ipa2synth(String s, EngineInterface engine) {
		parse(engine);
		return ipa2synth.convert(s);
	}

	static public String ipa2reco(String s, EngineInterface engine) {
		parse(engine);
		return ipa2reco.convert(s);
	}

	static public String synth2ipa(String s, EngineInterface engine) {
		parse(engine);
		return synth2ipa.convert(s);
	}

	static public String reco2ipa(String s, EngineInterface engine) {
		parse(engine);
		return reco2ipa.convert(s);
	}

	static public Vector getExamples() throws Exception {
		return getExamples(null);
	}

	static public Vector getExamples(EngineInterface engine) throws Exception {
		parse(engine);
		return examples;
	}

	static public String sprinitial(EngineInterface engine) {
		parse(engine);
		return sprinitial;
	}

	static public boolean syllables(EngineInterface engine) {
		parse(engine);
		return syllables;
	}

	static private void parse(EngineInterface engine) {

		// Tables are cached: parse again only when a different engine object or locale object is
		// passed, compared by reference.
		if (engine != IPATable.engine || ipa2synth == null
				|| (engine != null && engine.getLocale() != locale)) {
			
			// set defaults
			sprinitial = "`[";
			syllables = true;
			floatString = "float";
			
			// parse
			try {
				parseWithExceptions(engine);
			} catch (Exception e) {
				// Checked failures leave as unchecked, keeping only the message, so the public
				// converters declare no exceptions.
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	static private void parseWithExceptions(EngineInterface engine) throws Exception {

		ipa2synth = new ConversionTable();
		ipa2reco = new ConversionTable();
		synth2ipa = new ConversionTable();
		reco2ipa  = new ConversionTable();
		examples = new Vector();
		// Columns are split on whitespace, so a space inside a column is written as this character
		// ('_' unless @space changes it). It applies only to lines after the directive.
		char space = '_';
		InputStream is;
		if (engine != null)
			locale = engine.getLocale();
		else if (locale == null)
			locale = Locale.getDefault();
		if (engine != null && engine instanceof IEngineIPA) {
			is = ((IEngineIPA) engine).getIPATable();
			
		} else {
			
			String path = "com/ibm/voicetools/engines/table";
			String lang = locale.getLanguage();
			String country = locale.getCountry();
			is = IPATable.class.getClassLoader().getResourceAsStream(path + "_" + lang + "_" + country
					+ ".utf8");
			if (is == null) {
				is = IPATable.class.getClassLoader().getResourceAsStream(path + "_" + lang
						+ ".utf8");
			}
		}
		
		if (is == null) {
			throw new Exception("IPA not supported for locale " + locale);		
		}
		InputStreamReader in = new InputStreamReader(is, "UTF8");
		BufferedReader br = new BufferedReader(in);
		
		try {
		for (String line = br.readLine(); line != null; line = br.readLine()) {
			line = line.trim();
			if (line.startsWith("#") || line.equals(""))
				continue;
			if (line.startsWith("---")) {
				// example separator
				examples.addElement(null);
				continue;
			}
			StringTokenizer st = new StringTokenizer(line);

			if (line.startsWith("@space")) {
				st.nextToken(); // skip
				space = st.nextToken().charAt(0);
			} else if (line.startsWith("@sprinitial")) {
				st.nextToken(); // skip
				sprinitial = st.nextToken();
			} else if (line.startsWith("@syllables")) {
				st.nextToken(); // skip
				syllables = st.nextToken().equalsIgnoreCase("true");
			} else if (line.startsWith("@float")) {
				st.nextToken(); // skip
				floatString = st.nextToken();
			} else if (line.startsWith("@reverse")) {
				st.nextToken(); // skip
				// Reversal is applied to keys as they are stored, so @reverse must come before the
				// entries of the tables it names.
				while (st.hasMoreTokens()) {
					String tt = st.nextToken();
					if (tt.equals("reco2ipa"))
						reco2ipa.reverse = true;
					if (tt.equals("synth2ipa"))
						synth2ipa.reverse = true;
					if (tt.equals("ipa2reco"))
						ipa2reco.reverse = true;
					if (tt.equals("ipa2synth"))
						ipa2synth.reverse = true;
				}
			} else if (line.startsWith("@ipaprepend")) {
				st.nextToken(); // skip
				// The same prefix is prepended to input for both IPA-to-engine conversions.
				ipa2reco.prepend=st.nextToken();
				ipa2synth.prepend=ipa2reco.prepend;
			} else {
				// Every entry line needs four tokens; fewer fails the whole parse.
				String example = st.nextToken().replace(space, ' ');
				String ipa = st.nextToken().replace(space, ' ');
				String synth = st.nextToken().replace(space, ' ');
				// The trailing space separates concatenated reco output and makes each reco2ipa
				// key match only when a space follows. convert pads its input with a space so the
				// last token matches too.
				String reco = (st.nextToken().replace(space, ' ')) + " ";
				
				if (example.equals("-->")) {
					right(ipa, synth, reco);
				} else if (example.equals("<--")) {
					left(ipa, synth, reco);
				} else if (example.equals("<->")) {
					right(ipa, synth, reco);
					left(ipa, synth, reco);
				} else {
					// add to list
					Example ex = new Example();
					ex.example = example;
					ex.ipa = ipa;
					examples.addElement(ex);
					right(ipa, synth, reco);
					left(ipa, synth, reco);
				}
			}
		}
		} finally {
			br.close();
		}
		IPATable.engine = engine;		
		locale = IPATable.locale;
	}

	/** This IPA is being converted to other pronunciations */
	static private void right(String ipa, String synth, String reco) {
		ipa2synth.put(ipa, synth);
		ipa2reco.put(ipa, reco);
	}

	/** This IPA is being created from the other pronunciations */ 	
	static private void left(String ipa, String synth, String reco) {
		synth2ipa.put(synth, ipa);
		reco2ipa.put(reco, ipa);
	}

	static public class Example {
		public String example;
		public String ipa;
	}

	private static String reverse(String s) {
		return (new StringBuffer(s)).reverse().toString();
	}

	static private class ConversionTable {
		Hashtable table;
		int maxLen;
		boolean reverse;
		String prepend;
		ConversionTable() {
		   table = new Hashtable();
		   maxLen = 0;
		   reverse = false;
		   prepend = null;
		}

		void put(String key, String value) {
			// A column starting with "-" means no mapping in this direction.
			if (key.startsWith("-") || value.startsWith("-"))
				return;
			if (key.length() > maxLen)
				maxLen = key.length();
			if (reverse)
				key = IPATable.reverse(key);
			table.put(key, value);
		}
		/**
		 * Greedy longest-match conversion. Characters matching no key are dropped.
		 */
		public String convert(String s) {
			if (prepend!=null) {
				s=prepend+s;
			}
			s = s + " ";
			// With reverse, the input is scanned from its end against reversed keys, and values
			// are prepended, so output stays in original order.
			if (reverse){
				s=IPATable.reverse(s);
			}
			int p = 0;
		 
			String synth = "";
			String looping=null;
			while (p < s.length()) {
				int max = maxLen;
				boolean done = false;
				// try the longest match first
				for (; max > 0; --max) {
				
					if (p + max <= s.length()) {
						String ss = s.substring(p, p + max);
						String lookup=null;
						String value=null;
						// After a "float" value, each lookup first tries that key glued to the
						// next text, e.g. key "a" then "ab". The first such hit ends the
						// repetition.
						if (looping!=null){
							lookup=looping+ss;
							value = (String)table.get(lookup);
							if (value!=null){
							    looping=null; // turn off looping for the next character
							}
						}
						if (value==null) {
							lookup=ss;
							value = (String)table.get(lookup);
						}
						if (value != null) {
							if (dbg) dbg(lookup+"->"+value+"/"+looping);
							// The float prefix only marks the entry; it is stripped before output,
							// so "floatX" emits "X".
							if (value.startsWith(IPATable.floatString)){
								looping=lookup; // keep repeating this phoneme
								value=value.substring(IPATable.floatString.length());
							}
							if (!reverse)
							synth += value;
							else 
								synth=value+synth;
							p += max;
							done = true;
							break;
						}
					}
				}
				if (! done) {
					++p;
				}
			}
			// Removes the padding space and the trailing reco separator.
			return synth.trim();
		}
	}

	static public void main(String args[]) {
		try {
			engine = null;
			locale = Locale.getDefault();
			if (args.length > 0)
				locale = new Locale(args[0], "");
			parse(engine);
			cvt(".x'ay");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static private void cvt(String s) {
		String s2 = ipa2synth.convert(s);
		System.out.println(s + "->" + s2);
	}			

	/**
	 * Debug output is on whenever this system property is set, whatever its value.
	 */
	static boolean dbg=System.getProperty("com.ibm.speech.util.table.debug")!=null;
	static void dbg(String msg){
		if (dbg){
			System.out.println(msg);
		}
	}
}
