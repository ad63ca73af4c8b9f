/*
 * Builds sorted, duplicate-free word lists from grammar files in four formats, and converts
 * grammars between formats by writing new files next to the input. getVocabulary picks a format
 * from the file extension or a type constant. It reads the whole file into a StringBuffer and
 * hands it to one scanner per format. The JSGF, SRCL and ABNF scanners walk the text one character
 * at a time; the GRXML scanner uses FileParsingUtil through the mutually recursive parseGRXMLRule,
 * parseItem and parseONEOF. convertGram and convertToBNF share the static fErrors flag: each call
 * clears it first, and it is set when a SyntaxException is printed by reportErrors, so concurrent
 * conversions affect one another.
 */
package com.ibm.voicetools.grammar;

import com.ibm.voicetools.grammar.converter.ConvertABNFToBNF;
import com.ibm.voicetools.grammar.converter.GramSyntax;
import com.ibm.voicetools.grammar.converter.GrammarABNF;
import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.grammar.converter.GrammarSRCL;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;
import com.ibm.voicetools.grammar.converter.SyntaxException;
import com.ibm.voicetools.grammar.util.BNFCompilerPlugin;
import com.ibm.voicetools.grammar.util.FileParsingUtil;
import com.ibm.voicetools.ide.VoiceToolkitLocale;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class GrammarUtil {

    /**
     * Format codes used as the type argument everywhere in this class; getVocabulary(String)
     * passes the literals 0 to 3, which must stay in step with these values.
     */
    final public static int JSGF = 0;
    final public static int SRCL = 1;
    final public static int GRXML = 2;
    final public static int ABNF=3;

    /**
     * LS's last character ends a line for nextLine; FS is used by convertToBNF to cut the
     * directory off an input path.
     */
    private final static String LS = System.getProperty("line.separator"); //$NON-NLS-1$
	private final static String FS = System.getProperty("file.separator"); //$NON-NLS-1$

    /**
     * Read only inside the conversion methods, right after a parse, to decide whether output is
     * written.
     */
    private static boolean fErrors = false;

    // ends of words
    static private final char SRCL_DELIMETERS[] = { '/', '\n', '\r', '\t', ' ', ';', '.', '|', '(', ')', '{', '}', ':', '<','>','"','=','?','*','+' };

    /**
     * JSGF adds ',', '[' and ']' to the SRCL set, so a word written right before one of them ends
     * there.
     */
    static private final char JSGF_DELIMETERS[] = { '/', '\n', '\r', '\t', ' ', ';', '.', ',', '|', '(', ')', '{', '}', ':', '<','>','"','=','?','[',']','*','+' };
	
	/**
	 * ABNF drops '<' and '>' but adds '$', so a word directly before a rule reference is still
	 * ended and recorded.
	 */
	static private final char ABNF_DELIMETERS[] = { '/', '\n', '\r', '\t', ' ', ';', '.', ',', '|', '(', ')', '{', '}', ':', '"','=','?','[',']','$','*','+' };
	
    /**
     * Prefixes tested with FileParsingUtil.peek; RULEREF_END "/>" means a ruleref is skipped only
     * up to the first self-closing end.
     */
    static final String RULE_START="<rule", RULE_END="</rule>", TAG_END="</", TAG_CLOSE=">", TAG_START="<", ITEM_START="<item", ITEM_END="</item>", ONEOF_START="<one-of", ONEOF_END="</one-of>", RULEREF_START="<ruleref", RULEREF_END="/>", COMMENT_START="<!--";
    /**
     * Placeholder value for every GRXML word; only the map's keys reach the result.
     */
    static final String val = "val";

//-------------------------
// read vocabulary
//-------------------------

    // read for grammar type
    static public ArrayList getVocabulary(String pathname) throws FileNotFoundException, IOException
    {
	// get the ext. of the fileName
	String fileName=pathname.trim();
	// Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole name is
	// tested and normally ends in the wrong-extension exception. Example: "dir/a.JSG" gives "JSG",
	// which matches case-insensitively and selects type 0 (JSGF).
	String ext=fileName.substring(fileName.lastIndexOf('.')+1);
	ext = ext.trim();
	// A .bnf file is scanned with the SRCL rules (type 1).
	if(ext.equalsIgnoreCase("bnf")){
		return getVocabulary(pathname, 1);
	}
	else if(ext.equalsIgnoreCase("jsgf") || ext.equalsIgnoreCase("jsg")){
		return getVocabulary(pathname, 0);
	}
	else if (ext.equalsIgnoreCase("gram")){
		return getVocabulary(pathname, 3);
	}
	else if (ext.equalsIgnoreCase("grxml") || ext.equalsIgnoreCase("grx")){
		return getVocabulary(pathname, 2);
	}
	else{
		throw new RuntimeException(BNFCompilerPlugin.getResourceString("GrammarUtil.wrongExt")); //$NON-NLS-1$
	}
    }

    // read for type
    static public ArrayList getVocabulary(String pathname, int type) throws FileNotFoundException, IOException
    {
	// Rejects an unknown type before the file is opened, so a bad type never touches the file
	// system.
	if (type!=JSGF && type!=SRCL && type!=ABNF && type!=GRXML) throw new RuntimeException(""+type+" "+BNFCompilerPlugin.getResourceString("GrammarUtil.wrongType")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	// Each byte read becomes one char with no decoding, so a multi-byte character turns into
	// several chars and may split or join words.
	FileInputStream fin=new FileInputStream(new File(pathname));
	StringBuffer sb = new StringBuffer();
	int c=-1;
	while ((c=fin.read()) != -1)
	{
	    sb.append((char)c);
	}
	fin.close();
	if (type==JSGF) return getJSGFVocabulary(sb);
	else if (type==SRCL) return getSRCLVocabulary(sb);
	else if (type==ABNF) return getABNFVocabulary(sb);
	else if (type==GRXML) return getGRXMLVocabulary(sb);
	return null;
    }


    /**
     * Unlike the other members this is an instance method, and it only knows the SRCL and JSGF
     * sets; ABNF, GRXML and any other type give null.
     */
    public char[] getDelimeters(int type){
		if(type == SRCL){
			return SRCL_DELIMETERS;
		} 
		else if(type == JSGF){
			return JSGF_DELIMETERS;
		} else {
			return null;
		}
    }

    /**
     * Returns the index of the unquote that closes the quote at offset, skipping nested pairs by
     * recursion. Example with "(a(b)c)" and offset 0: index 2 opens a nested call that returns 4,
     * the loop resumes at 5, and 6 is returned. With no closing character it returns maxLength.
     */
    static private int ignore(int offset, StringBuffer sb, int maxLength, char quote, char unquote) throws IndexOutOfBoundsException
    {
	int i;
	for (i=offset+1; i<maxLength; i++)
	{
	    if (sb.charAt(i) == unquote)
	    {
		return i;
	    }
	    else
	    {
		if (sb.charAt(i) == quote)
		    i=ignore(i, sb, maxLength, quote, unquote);
	    }
	}
	return i;
    }

    /**
     * Returns the index of the next occurrence of the last character of the platform line
     * separator. With "\r\n" it finds the '\n'. The caller's loop
     * increment then starts the next line. If no separator remains it returns maxLength, which
     * ends the scan.
     */
    static private int nextLine(int offset, StringBuffer sb, int maxLength)  throws IndexOutOfBoundsException
    {
	int i=offset;
	for (; i<maxLength; i++)
	{
	    if (sb.charAt(i)==LS.charAt(LS.length()-1))
		break;
	}
	return i;
    }

    /**
     * Steps forward until a "<rule" prefix, moves past that tag's '>' and lets parseGRXMLRule
     * collect words up to "</rule>". It repeats until the input is finished. An IOException is
     * printed and the words gathered so far are still returned.
     */
    static private ArrayList getGRXMLVocabulary(StringBuffer sb) {
   		HashMap hm = new HashMap();
    	StringReader sr = new StringReader(sb.toString());
    	FileParsingUtil fpu = new FileParsingUtil(sr);
		try{
	    	fpu.setWordDelimeter('<');
	    	
			while (!fpu.finish())
	    	{
				while(!fpu.finish() && !fpu.peek(RULE_START)){
					fpu.next();
				}
				if(fpu.peek(RULE_START)){
					fpu.skipTo(TAG_CLOSE);
					fpu.next();
			    	parseGRXMLRule(fpu, hm);
				}
	    	}
		} catch(IOException ioe){ioe.printStackTrace();}
	    // Only the keys matter, so each word appears once; the result is sorted by natural String
	    // order.
	    ArrayList result=new ArrayList(hm.keySet());
	    Collections.sort(result); 
	    return result;
	}
    
    /**
     * Stops in front of "</rule>" without consuming it; the outer loop in getGRXMLVocabulary steps
     * past it while looking for the next rule.
     */
    public static void parseGRXMLRule(FileParsingUtil fpu, HashMap hm) throws IOException{
    	fpu.peek();
    	while(!fpu.finish() && !fpu.peek(RULE_END)){
    		fpu.skipSpaces();
    		// Any text that does not start with '<' is taken as words. The tag prefixes are then
    		// tested in order, and this order matters: "<item" and "<one-of" are parsed, while
    		// comments, rulerefs and end tags are only skipped.
    		if (!fpu.finish() && (!(fpu.peek(TAG_START)))){
    			// regular words
    			String word=fpu.getNextWord();
				if(word!=null)
	    			hm.put(word,val);
    		} else if (!fpu.finish() && fpu.peek(ITEM_START)){
    			parseItem(fpu, hm);
    		} else if (!fpu.finish() && fpu.peek(ONEOF_START)){
    			parseONEOF(fpu, hm);
    		} else if (!fpu.finish() && fpu.peek(COMMENT_START)){
    			fpu.skipTo(TAG_CLOSE);
    			if(!fpu.finish())
    				fpu.next(TAG_CLOSE);
    		}  else if (!fpu.finish() && fpu.peek(RULEREF_START)){
    			fpu.skipTo(RULEREF_END);
    			if(!fpu.finish())
    				fpu.next(RULEREF_END);
    		} else if(!fpu.finish() && fpu.peek(TAG_END)){
    			// skip optional tag
    			fpu.skipTo(TAG_CLOSE);
    			if(!fpu.finish()){
    				fpu.next();
    			}
    		} else {
    			// skip unknown tag
    			fpu.skipTo(TAG_END);
    			if(!fpu.finish()){
    				fpu.next(TAG_END); // eat end tag start
    			}
    			if (!fpu.finish()){
    				fpu.skipTo(TAG_CLOSE); // eat end tag
    			}
    			if(!fpu.finish()){
    				fpu.next();
    			}
    		}
    	}
    }  
    
    /**
     * Moves past the opening tag's '>' and then collects words until "</item>". Nesting depth is
     * limited only by the call stack.
     */
    public static void parseItem(FileParsingUtil fpu, HashMap hm) throws IOException{
    	fpu.skipTo(">");
    	fpu.next();
    	// Nested items and one-ofs are parsed for words; other nested tags are skipped. The end
    	// tag is only consumed when it is the next thing.
    	while(!fpu.finish() && !fpu.peek(ITEM_END)){
    		if(fpu.peek(ITEM_START)){
    			parseItem(fpu, hm);
    		} else if(fpu.peek(ONEOF_START)){
    			parseONEOF(fpu, hm);
    		} else if(fpu.peek(COMMENT_START) || fpu.peek(TAG_END)){
    			fpu.skipTo(TAG_CLOSE);
    			if(!fpu.finish())
    				fpu.next();
    		} else if(fpu.peek(RULEREF_START)){
    			fpu.skipTo(RULEREF_END);
    			if(!fpu.finish())
    				fpu.next(RULEREF_END);
    		} else if(fpu.peek(TAG_START)){
    			fpu.skipTo(TAG_END);
    			if(!fpu.finish())
    				fpu.next(TAG_END);
    			if(!fpu.finish())
    				fpu.skipTo(TAG_CLOSE);
    			if(!fpu.finish())
    				fpu.next();
    		} else {
    			String word=fpu.getNextWord();
    			if(word!=null)
    				hm.put(word, val);
    		}
    	}
    	// If the input ends before "</item>", nothing is consumed and the caller's finish check
    	// ends its own loop.
    	if(fpu.peek(ITEM_END)){
    		fpu.next(ITEM_END);
    	}
    }
    
    /**
     * Only <item> children give words. Every other character inside <one-of> is stepped over one
     * at a time, so loose text there is ignored.
     */
    public static void parseONEOF(FileParsingUtil fpu, HashMap hm) throws IOException{
    	fpu.skipTo(">");
    	fpu.next();
    	while(!fpu.finish() && !fpu.peek(ONEOF_END)){
    		if(fpu.peek(ITEM_START)){
    			parseItem(fpu, hm);
    		}  else {
				fpu.next();
			}
    	}
    	if(fpu.peek(ONEOF_END)){
    		fpu.next(ONEOF_END);
    	}
    }

    

 /**
  * Scans ABNF text one character at a time. Skipped regions are: header lines before the first
  * rule reference, '$' rule names, {...} tags, text between slashes, and comments. Every run of
  * characters ended by an ABNF delimiter is recorded as a word. The map value lists each word's
  * start offsets, but only the sorted keys are returned.
  */
 static private ArrayList getABNFVocabulary(StringBuffer sb) {
		int maxLength = sb.length();
		int offset=0;
		// o1 counts the characters since the last delimiter or skip, so at a delimiter the word is
		// sb[offset-o1+1, offset).
		int o1 = 0;
		boolean fFirst=true;
		String key = null;
		HashMap hm = new HashMap();

		for (; offset < maxLength; offset++) {
			try {
				// Example "hi there;": o1 is 3 when the space at offset 2 is reached, so the word
				// is substring(0,2), "hi". The reset to 0 then makes the next character the start
				// of a new word.
				o1++;
				// The delimiter test runs before any skip test, so a word that ends at '$', '{' or
				// '/' is recorded before that construct is skipped.
				for (int i=0; i<ABNF_DELIMETERS.length; i++){
					if (sb.charAt(offset) == ABNF_DELIMETERS[i]) {
						key = sb.substring(offset - o1 + 1, offset);
						if (key.length() > 0) {
							int o = offset - key.length();
							Vector v = (Vector) hm.get(key);
							
							if (v == null)
								v = new Vector();
							v.add(new Integer(o));
							hm.put(key, v);
						}
						o1 = 0;
						break;
					}
				}
				// While no rule reference has been seen, each listed keyword causes a jump to the
				// end of the line. It is matched at any position, not only at the start of a line,
				// so header text is left out of the vocabulary.
				if (fFirst) {
					if (sb.substring(offset).startsWith("#ABNF") //$NON-NLS-1$
							 || sb.substring(offset).startsWith("import") //$NON-NLS-1$
							|| sb.substring(offset).startsWith("language")
							|| sb.substring(offset).startsWith("mode")
                            || sb.substring(offset).startsWith("root")
                            || sb.substring(offset).startsWith("tag-format")
							|| sb.substring(offset).startsWith("base")
                            || sb.substring(offset).startsWith("lexicon")
                            || sb.substring(offset).startsWith("meta")
                            || sb.substring(offset).startsWith("http-equiv")) { //$NON-NLS-1$
						offset = nextLine(offset, sb, maxLength);
						o1 = 0;
						continue;
					}
					
					if (sb.substring(offset).startsWith("public")) { //$NON-NLS-1$
						// Moves onto the keyword's last character; the loop increment then steps
						// past it, and the o1 reset keeps "public" out of the word list.
						offset+="public".length()-1; //$NON-NLS-1$
						o1 = 0;
						continue;
					}
				}
				// The reference name is skipped up to the next delimiter and not recorded. That
				// delimiter is then passed over by the loop increment. This also ends header
				// skipping for the rest of the scan.
				if (sb.charAt(offset) == '$') // ABNF rule reference
				{
					offset++;
					boolean fBreak=false;
					for (; offset<maxLength; offset++)
					{
						for (int i=0; i<ABNF_DELIMETERS.length; i++){
							if (sb.charAt(offset) == ABNF_DELIMETERS[i])
							{
								fBreak=true;
								break;
							}
						}
						if (fBreak)
							break;
					}
					System.out.println(sb.charAt(offset));
					fFirst = false;
					o1 = 0;
					continue;
				}
				
				// Skips to the first '}', without nesting, so tag contents are never words; the
				// loop increment passes the '}'.
				if (sb.charAt(offset) == '{') // tag
				{
					
					while (offset<maxLength)
					{
						if (sb.charAt(offset) == '}')
							break;
						offset++;
					}
					o1 = 0;
					continue;
				}
				
				if (offset+1<maxLength)
				{
					if (sb.charAt(offset) == '/' && sb.charAt(offset+1) == '/') {
						offset = nextLine(offset, sb, maxLength);
						o1 = 0;
						continue;
					}
					else if (sb.charAt(offset) == '/' && sb.charAt(offset+1) != '/' && sb.charAt(offset+1) != '*' && sb.charAt(offset+1) != '\n' && sb.charAt(offset+1) != '\r') {
						offset++;
						while (offset<maxLength && sb.charAt(offset) != '/')
						{
							offset++;
						}
						o1 = 0;
						continue;
					}
				}
				if (offset+2<maxLength)
				{
					if (sb.charAt(offset) == '/' && sb.charAt(offset+1) == '*')
					{
						offset+=2;
						while (offset<maxLength)
						{
							if (offset+1<maxLength && sb.charAt(offset) == '*' && sb.charAt(offset+1) == '/')
							{
								offset++;
								break;
							}
							offset++;
						}
						o1 = 0;
						continue;
					}
				}
			} catch (IndexOutOfBoundsException e) {
				System.err.println("internal err:"+e); //$NON-NLS-1$
				if (offset<maxLength)
					System.err.println("offset="+offset+" c="+sb.charAt(offset)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}

		}//end for
		ArrayList result = new ArrayList(hm.keySet());
		Collections.sort(result); // put in ascending order
		return result;
	}
    


    
    /**
     * Same character scanner as the ABNF one, with JSGF delimiters. The header keywords differ,
     * and "<...>" rule names take the place of '$' references. Rule names, {...} tags, slash
     * sections and comments are skipped; the remaining delimited runs are returned as a sorted,
     * duplicate-free list.
     */
    static private ArrayList getJSGFVocabulary(StringBuffer sb)
    {
	int maxLength=sb.length();
	int offset=0;
	int o1 = 0;
	boolean fFirst=true;
    String key=null;
	HashMap hm = new HashMap();

	for (; offset<maxLength; offset++)
	{
	    try {
		o1++;
		for (int i=0; i<JSGF_DELIMETERS.length; i++){
			if (sb.charAt(offset) == JSGF_DELIMETERS[i])
	    	{
	    		key=sb.substring(offset-o1+1, offset);
	    		if(key.length() > 0){
				int o=offset-key.length();
					Vector v=(Vector) hm.get(key);
					if (v==null)
					v=new Vector();
					v.add(new Integer(o));
					hm.put(key, v);
					}
				o1 = 0;
				break;    		
	    	}
	    }
	    if(fFirst){
	    	if (sb.substring(offset).startsWith("#JSGF") //$NON-NLS-1$
	    		|| sb.substring(offset).startsWith("import") //$NON-NLS-1$
			|| sb.substring(offset).startsWith("grammar")) //$NON-NLS-1$
	    	{
				offset = nextLine(offset, sb, maxLength);
				o1 = 0;
				continue;
	    	}
			if (sb.substring(offset).startsWith("public")){ //$NON-NLS-1$
				offset+="public".length()-1; //$NON-NLS-1$
				o1 = 0;
				continue;
			}
	    }

	    // Covers both rule definitions and references: everything up to the first '>' is skipped.
	    // The first one ends header-keyword checks.
	    if (sb.charAt(offset) == '<') // rule name
	    {
			while (offset<maxLength)
			{
				if (sb.charAt(offset) == '>')
				break;
				offset++;
			}
			fFirst = false;
			o1=0;
			continue;
	    }
	    if (sb.charAt(offset) == '{') // tag
	    {
			while (offset<maxLength)
			{
				if (sb.charAt(offset) == '}')
				break;
				offset++;
			}
			o1=0;
			continue;
	    }
	    if (offset+1<maxLength)
	    {
			if (sb.charAt(offset) == '/' && sb.charAt(offset+1) == '/') {
			offset = nextLine(offset, sb, maxLength);
			o1=0;
			continue;
			}
			else if (sb.charAt(offset) == '/' && sb.charAt(offset+1) != '/' && sb.charAt(offset+1) != '*' && sb.charAt(offset+1) != '\n' && sb.charAt(offset+1) != '\r') {
			offset++;
			while (offset<maxLength && sb.charAt(offset) != '/')
			{
				offset++;
			}
			o1=0;
			continue;
			}
	    }
	    if (offset+2<maxLength)
	    {
			if (sb.charAt(offset) == '/' && sb.charAt(offset+1) == '*')
			{
			offset+=2;
			while (offset<maxLength)
			{
				if (offset+1<maxLength && sb.charAt(offset) == '*' && sb.charAt(offset+1) == '/')
				{
				offset++;
				break;
				}
				offset++;
			}
			o1=0;
			continue;
			}
	    }
	    } catch (IndexOutOfBoundsException e) {
	    System.err.println("internal err:"+e); //$NON-NLS-1$
	    if (offset<maxLength)

	    	System.err.println("offset="+offset+" c="+sb.charAt(offset)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }

	}//end for
	ArrayList result=new ArrayList(hm.keySet());
	Collections.sort(result); // put in ascending order

	return result;
    }

    /**
     * Character scanner for SRCL, also used for .bnf files. Besides <...> names and comments, it
     * skips "include"/"EXTERN" header lines, the text after "->", the token or quoted string after
     * ':' and '+' numbers. The remaining delimited runs form the sorted result.
     */
    static private ArrayList getSRCLVocabulary(StringBuffer sb)
    {
	int maxLength=sb.length();
	int offset=0;
	int o1 = 0;
	boolean fFirst=true;
	String key=null;
	HashMap hm = new HashMap();

	for (; offset<maxLength; offset++)
	{
	    try {
		o1++;
		for (int i=0; i<SRCL_DELIMETERS.length; i++){
	    	if (sb.charAt(offset) == SRCL_DELIMETERS[i])
	    		{
	    			// find word
	    		key=sb.substring(offset-o1+1, offset);
	    		if(key.length() > 0){
	    			int o=offset-key.length();
	    			// HashMap::key = word, Vector::value=array of offset
	    			Vector v=(Vector) hm.get(key);
	    			if (v==null)
					v=new Vector();
					v.add(new Integer(o));
					hm.put(key, v);
					} 
				o1=0;
				break;   		
	    	}
	    }

	    // These header keywords are tested only until the first '<' has been seen.
	    if (fFirst && (sb.substring(offset).startsWith("include") //$NON-NLS-1$
	    || sb.substring(offset).startsWith("EXTERN"))) //$NON-NLS-1$
	    {
			offset = nextLine(offset, sb, maxLength);
			o1=0;
			continue;
	    }
	    if (sb.charAt(offset) == '<') // SRCL
	    {
			while (offset<maxLength)
			{
				if (sb.charAt(offset) == '>')
				break;
				offset++;
			}
			fFirst = false;
			o1=0;
			continue;
	    }
	    if (offset+2<maxLength)
	    {
			// Skips text after "->" up to the first '.', '|', '}' or ')' at the same nesting
			// level. Bracketed groups are jumped over with ignore: in "-> (a.b) x." the '.' inside
			// the parentheses does not stop it, and the final '.' does.
			if (sb.charAt(offset) == '-' && sb.charAt(offset+1) == '>') // SRCL
			{
			offset+=2;
			while (offset<maxLength)
			{
				if (sb.charAt(offset) == '(')
					offset = ignore(offset, sb, maxLength, '(', ')');
				else if (sb.charAt(offset) == '{')
					offset = ignore(offset, sb, maxLength, '{', '}');
				else if (sb.charAt(offset) == '.')
					break;
				else if (sb.charAt(offset) == '|')
					break;
				else if (sb.charAt(offset) == '}')
					break;
				else if (sb.charAt(offset) == ')')
					break;
				offset++;
			}
			o1 = 0;
			continue;
			}
	    }
	    // After ':' and any whitespace, a quoted string is skipped to its closing quote, or a bare
	    // token is skipped to the next space or double quote. Neither ends up in the vocabulary.
	    if (sb.charAt(offset) == ':') // SRCL
	    {
			offset = offset + 1;
			label:
			while (offset<maxLength)
			{
				if (Character.isWhitespace(sb.charAt(offset)))
				{
					offset++;
					continue;
				}
				if (sb.charAt(offset) == ' ' || sb.charAt(offset) == '\n' || sb.charAt(offset) == '\r' || sb.charAt(offset) == '\t')
				{
					offset++;
					while (offset<maxLength)
					{
						if (sb.charAt(offset) == ' ' || sb.charAt(offset) == '"')
						break label;
						offset++;
					}
				}
				else if (sb.charAt(offset) == '"')
				{
					offset++;
					while (offset<maxLength && sb.charAt(offset) != '"')
					{
						offset++;
					}
					break label;
				}
				else
				{
					offset++;
					while (offset<maxLength)
					{
						if (sb.charAt(offset) == ' ' || sb.charAt(offset) == '"')
						break label;
						offset++;
					}
				}
			}
			o1=0;
			continue;
	    }
	    if (offset+1<maxLength)
	    {
			if (sb.charAt(offset) == '/' && sb.charAt(offset+1) == '/') {
			offset = nextLine(offset, sb, maxLength);
			o1 = 0;
			continue;
			}
	    }
	    if (offset+2<maxLength)
	    {
			if (sb.charAt(offset) == '/' && sb.charAt(offset+1) == '*')
			{
			offset+=2;
			while (offset<maxLength)
			{
				if (offset+1<maxLength && sb.charAt(offset) == '*' && sb.charAt(offset+1) == '/')
				{
				offset++;
				break;
				}
				offset++;
			}
			o1 = 0;
			continue;
			}
	    }
	    // A '+' followed by two characters that are digits or '.', as in "+0.5", starts a number.
	    // The scan continues to the first other character, and that character is then passed over
	    // by the loop increment.
	    if (sb.charAt(offset) == '+' && (Character.isDigit(sb.charAt(offset+1)) || sb.charAt(offset+1) == '.') && offset+2<maxLength && (Character.isDigit(sb.charAt(offset+2)) || sb.charAt(offset+2) == '.')) // number
	    {
			offset+=3;
			while (offset<maxLength)
			{
				if (!Character.isDigit(sb.charAt(offset)) && sb.charAt(offset) != '.')
				break;
				offset++;
			}
			o1 = 0;
			continue;
	    }

	    } catch (IndexOutOfBoundsException e) {
	    System.err.println("internal err:"+e); //$NON-NLS-1$
	    if (offset<maxLength)
	    	System.err.println("offset="+offset+" c="+sb.charAt(offset)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }

	}//end for
	ArrayList result=new ArrayList(hm.keySet());
	Collections.sort(result); // put in ascending order

	return result;
    }

//-------------------------
// convertGram: convert jsgf to grxml or jsgf to abnf
//-------------------------
	static public String convertGram(String inputfileName, int output_type) throws FileNotFoundException{
		// Defaults are no correction and a zero start offset for the writer.
		return convertGram(inputfileName, output_type, false, 0);
	}
	
	// convert (Abstract Syntax Tree)
	static public String convertGram(String inputfileName, int output_type, boolean correct) throws FileNotFoundException{
		return convertGram(inputfileName, output_type, correct, 0);
	}
	
	// convert (Abstract Syntax Tree)
	static public String convertGram(String inputfileName, int output_type, boolean correct, int startOffset) throws FileNotFoundException{
		String outFileName = null;
		OutputStreamWriter stdout = null;
		fErrors = false;
		if(inputfileName.equals(null)) {
			throw new FileNotFoundException();
		}
		String ext=inputfileName.substring(inputfileName.lastIndexOf(".")+1, inputfileName.length()); //$NON-NLS-1$
		
		try {
			
			// only JSGF to GRXML or JSGF to ABNF is supported
            if (ext.equalsIgnoreCase("jsgf")){
                if (output_type != GRXML && output_type != ABNF)
                    throw new RuntimeException(BNFCompilerPlugin.getResourceString("GrammarUtil.wrongType2")); //$NON-NLS-1$ | output type
            }
            else
                throw new RuntimeException(ext + " " + BNFCompilerPlugin.getResourceString("GrammarUtil.wrongExt")); //$NON-NLS-1$ //$NON-NLS-2$ | file extension

			if(output_type == GRXML)
				outFileName = inputfileName.substring(0, inputfileName.lastIndexOf("."))+".grxml";	//$NON-NLS-1$ //$NON-NLS-2$
			if(output_type == ABNF)
				outFileName = inputfileName.substring(0, inputfileName.lastIndexOf("."))+".gram";	//$NON-NLS-1$ //$NON-NLS-2$
			
			
		    // The output file is created before parsing. After a syntax error it stays empty, yet
		    // outFileName is still returned, so a caller cannot tell that case from success by the
		    // result alone.
		    stdout = new FileWriter(new File(outFileName));
		    File file = new File(inputfileName);
		    if(ext.equalsIgnoreCase("jsgf") && output_type==GRXML){
		    	GrammarJSGF jsgfinput = new GrammarJSGF();
		    	GrammarSRGXML grxmloutput = new GrammarSRGXML();
		    	// The encoding comes from GrammarJSGF's check of the file. When it gives none, the
		    	// workbench preference or the system code page is used.
		    	String encoding = jsgfinput.getEncoding(inputfileName);// determines encoding of the file
		    	//If getEncoding returns null
		    	InputStreamReader isr = null;
		    	if (encoding == null){
		    	    	encoding = getDefaultEncoding();
		    	}
			    isr = new InputStreamReader(new FileInputStream(file), encoding); 
			    try{
			    	jsgfinput.read(isr, true, correct);
		    	} catch (SyntaxException e){
		    		fErrors = true;
		    		reportErrors(e);
		    	} finally {
		    		isr.close();
		    	}
			    if (!fErrors){
				    grxmloutput.copyData(jsgfinput);
				    // The in-memory grammar is copied into the output model first; startOffset is
				    // passed through to its writer.
				    grxmloutput.write(stdout, startOffset);
				    stdout.flush();
				    stdout.close();
			    }
			    else {// errors found, nothing is to be done
			    	isr.close();
			    	stdout.close();
			    }
		    }
		    else if (ext.equalsIgnoreCase("jsgf") && output_type == ABNF){
		    	GrammarJSGF jsgfinput = new GrammarJSGF();
		    	GrammarABNF abnfoutput = new GrammarABNF();

		    	String encoding = jsgfinput.getEncoding(inputfileName);// determines encoding of the file
		    	//If getEncoding returns null
		    	InputStreamReader isr = null;
		    	if (encoding == null){
		    	    	encoding = getDefaultEncoding();
		    	}
			    isr = new InputStreamReader(new FileInputStream(file), encoding); 
			    try{
			    	jsgfinput.read(isr, true, correct);
		    	} catch (SyntaxException e){
		    		fErrors = true;
		    		reportErrors(e);
		    	} finally {
		    		isr.close();
		    	}
			    if (!fErrors){
				    abnfoutput.copyData(jsgfinput);
				    abnfoutput.write(stdout, startOffset);
				    stdout.flush();
				    stdout.close();
			    }
			    else {// errors found, nothing is to be done
			    	isr.close();
			    	stdout.close();
			    }
		    }
		}
		catch (IOException ex)
		{
		    System.err.println(BNFCompilerPlugin.getResourceString("GrammarUtil.error.CannotConvert")+ex);	    //$NON-NLS-1$
		    return null;
		} catch (Exception e){
			System.err.println(BNFCompilerPlugin.getResourceString("GrammarUtil.error.CannotConvert")+e); //$NON-NLS-1$
			return null;
		} finally {
			if (stdout != null) {
				try {
					stdout.close();
				} catch (IOException e) {
				}
			}
		}
		return outFileName;
	}
	/**
	 * PlatformUI.getWorkbench throws when no workbench has been created. The exception is
	 * swallowed, so outside the IDE, for example from main, the system encoding is used.
	 */
	private static String getDefaultEncoding(){
		// use the encoding preference when the workbench is running,
		// otherwise fall back to the system encoding
		String currentEncoding; 
		IWorkbench ws = null;
		try {
			ws = PlatformUI.getWorkbench();
		} catch (Exception e) {
			
		}
	
    	if (ws != null) 
			currentEncoding = VoiceToolkitPlugin.getDefault().getCurrentEncoding();
		else 
			currentEncoding = getSystemEncoding();	
		return currentEncoding;
	}
	
	/**
	 * Keeps only the digits of the JVM default writer encoding and maps them to an encoding name
	 * through VoiceToolkitLocale. Example: "Cp1252" loses 'C', then 'p' (i is moved back after
	 * each delete so no character is missed), leaving "1252".
	 */
	private static String getSystemEncoding(){
		String retEncoding = null;			
		//get os code page using an OutputStreamWriter 
		OutputStreamWriter osw = new OutputStreamWriter(new ByteArrayOutputStream());
		retEncoding = osw.getEncoding();
		StringBuffer retBuff = new StringBuffer(retEncoding); 
		for(int i=0; i<retBuff.length(); i++){
			if(!Character.isDigit(retBuff.charAt(i))) {
				retBuff.deleteCharAt(i);
				i--;
			}
		}
		
		String codepage = retBuff.toString();
		retEncoding=(new VoiceToolkitLocale()).getEncodingfromOSCodePage(codepage);
		return retEncoding;
	}
	/**
	 * Writes base.bnf next to the input: JSGF goes through ConvertToBNF, GRXML through XSLT to a
	 * temporary ABNF file and then ConvertABNFToBNF, and ABNF through GrammarABNF copied into
	 * GrammarSRCL. Unlike convertGram, a bad type is not caught here and reaches the caller as a
	 * RuntimeException, while I/O and transformer failures print a message and return null. The
	 * input is read with FileReader, that is, the platform default encoding.
	 */
	static public String convertToBNF(String inputfileName, int type) throws FileNotFoundException{	
		String outFileName = null;
		fErrors = false;
	    try
	    {
			if(type != JSGF && type != GRXML && type !=ABNF){
				throw new RuntimeException(""+type+" " + BNFCompilerPlugin.getResourceString("GrammarUtil.wrongType2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			outFileName = inputfileName.substring(0, inputfileName.lastIndexOf("."))+".bnf"; //$NON-NLS-1$ //$NON-NLS-2$
			InputStreamReader data=new FileReader(new File(inputfileName));
		    OutputStreamWriter stdout = new FileWriter(new File(outFileName));
			boolean correct = true;
			if(type == JSGF){
				ConvertToBNF togo = new ConvertToBNF(data, stdout, correct); 
		    	togo.doConversion();
			} else if(type == GRXML){
				
				//First convert to abnf
			
				File tempDir = getTempTargetDir("com.ibm.voicetools.grammar.grxml"); //$NON-NLS-1$
				tempDir.mkdir(); // Create the new temp directory
				/* file name within tempDir will be inputfileName
				* with its extension changed to ".abnf"
				*/
				String fileNameShort = inputfileName.substring(inputfileName.lastIndexOf(FS)+1);
				
				
				String tmpOutFile =tempDir.toString()+FS+
				fileNameShort.substring(0,fileNameShort.lastIndexOf("."))+
				".abnf"; //$NON-NLS-1$
				
				convertToABNF(inputfileName, tmpOutFile);
	
				ConvertABNFToBNF togo = new ConvertABNFToBNF(new FileReader(new File(tmpOutFile)), stdout, correct);
				togo.doConversion();
				
			} else if(type == ABNF){
				
				GrammarABNF abnfRep = new GrammarABNF();
				GrammarSRCL srclRep = new GrammarSRCL();
				try{
					abnfRep.read(data, true);
				} catch(SyntaxException e){
					fErrors =  true;
					reportErrors(e);
				}
				// After an ABNF syntax error nothing is written, but the .bnf file already exists
				// and its path is still returned.
				if(!fErrors){
					srclRep.copyData(abnfRep);
					srclRep.write(stdout);
				}
			}
			data.close();
			stdout.close();
	    }
	    catch (TransformerConfigurationException e)
	    {
		System.err.println("internal err "+e); //$NON-NLS-1$
		return null;
	    }
	    catch (TransformerException e)
	    {
		System.err.println("internal err "+e); //$NON-NLS-1$
		return null;
	    }
	    catch (IOException e)
	    {
		System.err.println("internal err "+e); //$NON-NLS-1$
		return null;
	    }
	    return outFileName;
	}

	private static void reportErrors(SyntaxException syntaxError){
		GramSyntax[] errors = syntaxError.getList();
		for(int i=0;i<errors.length;i++){
			if( errors[i].fWarning){
				System.out.print(BNFCompilerPlugin.getResourceString("GrammarUtil.warning.Warning")); //$NON-NLS-1$
			}
			else {
				System.out.print(BNFCompilerPlugin.getResourceString("GrammarUtil.error.Error")); //$NON-NLS-1$
			}
			System.out.println(" \""+errors[i].text+"\"\tFrom("+errors[i].startLine+":" + //$NON-NLS-1$ //$NON-NLS-2$
							errors[i].startColumn+")"+ //$NON-NLS-1$
							"\tTo("+errors[i].endLine+"-"+ //$NON-NLS-1$ //$NON-NLS-2$
							errors[i].endColumn+")"); //$NON-NLS-1$
		}
	}

	/**
	* Converts a .grxml file into an ABNF file written to the given output path.
	* File is **not** deleted. Client should treat it like a temp file if it
	* wants temp file semantics
	*/

	protected static void convertToABNF(String inputFile, String outputFile) throws FileNotFoundException, TransformerException, TransformerConfigurationException{

		// The stylesheet is resolved inside the grammar.builder plugin. A file: URL is opened as a
		// local File, any other protocol by URL string. A failed resolve is printed and then
		// reported as a TransformerConfigurationException naming the stylesheet.
		TransformerFactory tFactory = TransformerFactory.newInstance();
		String filePath=null;
		URL url = null;
		try {
			url = Platform.resolve(new URL("platform:/plugin/com.ibm.voicetools.grammar.builder/grammar-transformer.xsl"));                   //$NON-NLS-1$
		} catch (Exception e){
			e.printStackTrace();
		}

		if(url != null && url.getProtocol().equals("file")) //$NON-NLS-1$
			filePath = url.getFile().replace('/', File.separatorChar);

		if(url == null)
			throw new TransformerConfigurationException("grammar-transformer.xsl"); //$NON-NLS-1$
		Transformer transformer = tFactory.newTransformer(filePath != null ? new StreamSource(new File(filePath)) : new StreamSource(url.toExternalForm()));
		Source source = new StreamSource(inputFile);
		// The output stream is closed in the finally block even when the transform fails; a
		// failure to close is ignored.
		FileOutputStream out = new FileOutputStream(new File (outputFile));
		try {
			Result result = new StreamResult(out);
			transformer.transform(source, result);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the first path under java.io.tmpdir named dirRoot plus 1, 2, 3 and so on that does
	 * not exist yet. For example, if "...grxml1" exists, "...grxml2" is returned. The directory is
	 * not created here; convertToBNF calls mkdir on it.
	 */
	protected static File getTempTargetDir(String dirRoot){
		String tmpRootDir = (System.getProperty("java.io.tmpdir")).toString(); //$NON-NLS-1$

		StringBuffer pathName = new StringBuffer();
		File tmpFile=null;
		int idx = 1;
		boolean keepGoing = true;
		while(keepGoing){
			// dirRoot is placed inside java.io.tmpdir, with a separator added when needed.
			pathName.append(new File(tmpRootDir, dirRoot+String.valueOf(idx)).getPath());
			tmpFile= new File(pathName.toString());
			if(!tmpFile.exists()){
				keepGoing=false; // found non-existent directory
			} else {
				idx++; // check next path
				pathName.delete(0, pathName.length()); // reset string buffer
			}
		}
		return tmpFile;
	}
//-------------------------
// main
//-------------------------
	public static void main(String args[]){
		// Picks the mode: 0 prints the vocabulary of args[0], 1 converts args[0] to BNF and prints
		// the output path.
		int selection = 0;
		if(selection == 0){
			if (args.length<2)
				throw new IllegalArgumentException("usage: GrammarUtil <filename> <type> (e.g. GrammarUtil test.bnf GrammarUtil.SRCL)"); //$NON-NLS-1$
			try
			{
				ArrayList voc=null;
				// The second argument must match one of these exact strings; any other value falls
				// back to choosing the format from the file extension.
				if (args[1].equals("GrammarUtil.JSGF")){ //$NON-NLS-1$
					voc=getVocabulary(args[0], JSGF);
				}
				else if (args[1].equals("GrammarUtil.SRCL")){ //$NON-NLS-1$
					voc=getVocabulary(args[0], SRCL);
				}
				else if (args[1].equals("GrammarUtil.ABNF")){ //$NON-NLS-1$
					voc=getVocabulary(args[0], ABNF);
				}
				else if (args[1].equals("GrammarUtil.GRXML")){ //$NON-NLS-1$
					voc=getVocabulary(args[0], GRXML);
				}
				else
					voc=getVocabulary(args[0]);
				System.out.println("### Result: ###"); //$NON-NLS-1$
				for (int i=0; i<voc.size(); i++){
					System.out.println(voc.get(i));
				}
				System.out.println("### End Result ###"); //$NON-NLS-1$
			}
			catch (Exception e) {System.err.println(e);}
		} else if(selection == 1 ){
			if (args.length<2)
				throw new IllegalArgumentException("usage: GrammarUtil <filename> <type> (e.g. GrammarUtil test.jsgf GrammarUtil.JSGF)"); //$NON-NLS-1$
			try
			{
				String out = null;
				// In the BNF mode an unmatched type string leaves out as null, and "null" is
				// printed as the result.
				if (args[1].equals("GrammarUtil.JSGF")){ //$NON-NLS-1$
					out = convertToBNF(args[0], JSGF);
				}
				else if (args[1].equals("GrammarUtil.GRXML")){ //$NON-NLS-1$
					out = convertToBNF(args[0], GRXML);
				} 
				else if (args[1].equals("GrammarUtil.ABNF")){
					out = convertToBNF(args[0], ABNF);
				} 
					System.out.println("### Result: ###"); //$NON-NLS-1$
					System.out.println(out);
			}
			catch (Exception e) {System.err.println(e);}
		}
	}
}
