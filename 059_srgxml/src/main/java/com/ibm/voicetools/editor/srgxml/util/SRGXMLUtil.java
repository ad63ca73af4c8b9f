/*
 * Squeezes whitespace in grammar text. normalize trims, drops newlines, turns tabs into spaces and
 * collapses space runs. normalizeSurroundedBy also pads a quoted span with spaces, so its words
 * stay apart once normalizeDoubleQuoted strips the quotes. The single instance is created lazily
 * and holds no state.
 */
package com.ibm.voicetools.editor.srgxml.util;

/**
 * SRGXMLUtil has helper methods and is a singleton
 */
public class SRGXMLUtil {

	
	private static SRGXMLUtil singleton = null;
    
	private SRGXMLUtil() {
		super();
	}
	
	/**
	 * gets a singleton instance
	 * @return SRGXMLUtil 
	 */
	public final static SRGXMLUtil getInstance() {
		// Created on the first call and reused afterwards.
		if (null == singleton)
			singleton = new SRGXMLUtil();
		return singleton;
	}
    
	public String normalize(String fullstring){
		// Trimming runs before newlines are deleted, and only \n is deleted, so an inner \r stays;
		// for example a, two tabs, b, newline, " c" becomes "a b c".
		StringBuffer trimmed = new StringBuffer(removeAll(fullstring.trim(),"\n"));
		int keytab = trimmed.indexOf("\t");
		while (keytab >=0){
			trimmed.replace(keytab,keytab+1," ");
			keytab = trimmed.indexOf("\t");
		}
		// Each pass replaces two spaces with one and rescans, so a run of any length ends as a
		// single space.
		int doubles = trimmed.indexOf("  ");
		while (doubles >=0){
			trimmed.replace(doubles,doubles+2, " ");
			doubles = trimmed.indexOf("  ");
		}
		return trimmed.toString();
	}

	public String removeAll(String string, String remove){
		StringBuffer lstring = new StringBuffer(string);
		// Deletes one character at each match and rescans from the start; the callers here pass
		// single-character strings, so every occurrence goes.
		int loc = lstring.indexOf(remove);
		while (loc >=0){
			lstring.deleteCharAt(loc);
			loc = lstring.indexOf(remove);
		}
		return lstring.toString();
	}
	
	public String normalizeDoubleQuoted(String fs){
		// For example a"b c"d is padded to a "b c" d and then loses its quotes, giving "a b c d".
		fs = removeAll(fs, "\n");
		fs = normalizeSurroundedBy(fs, '"', true);
		fs = removeAll(fs, "\"");
		return fs;
	}	
	
	/**
	 * normalizeSurroundedBy finds a quoted or single quoted substring,
	 * normalizes it, and then returns the normalized version in the original string format.
	 * @param fs string to modify
	 * @param inner char to normalize that the string should be surrounded by
	 * @param strict if true, an unmatched last occurrence of inner is removed
	 * @return normalized string that is still inner surrounded
	 */	
	public String normalizeSurroundedBy(String fs, char inner, boolean strict){
		String ins = String.valueOf(inner);
		int start = fs.indexOf(ins);
		int end = fs.lastIndexOf(ins);
		if (-1 == start)
			return normalize(fs);
		StringBuffer fullstring = new StringBuffer(fs);
		// With a single inner char, strict mode deletes it and the text is only normalized, with
		// no padding.
		if (start == end){
			if(strict)
				return normalize(fullstring.deleteCharAt(fullstring.lastIndexOf(ins)).toString());
			else
				return normalize(fullstring.toString());
		}
		if(strict){
			int quotes = 0;
			for (int i=0 ; i < fullstring.length(); i++ )
				if (fullstring.substring(i,i+1).equals(ins))
					quotes += 1;
			// An odd count means one inner char is unmatched, so strict mode drops the last one
			// before the rest are paired.
			if( quotes % 2 != 0)
				fullstring.deleteCharAt(fullstring.lastIndexOf(ins));
		}
		

		StringBuffer trimmed = new StringBuffer(fullstring.toString().trim());
		String start_char = trimmed.substring(0,1);
		String end_char = trimmed.substring(trimmed.length()-1);
		// pre and post hold the whitespace before the first and after the last non-blank
		// character; each non-empty one later becomes a single space.
		String pre = fullstring.substring(0,fullstring.indexOf(start_char));
		String post = fullstring.substring(fullstring.lastIndexOf(end_char)+1);
		String last =null;
		String cur = null;
		boolean inside = true;
		int place = 0;
		int offset = 0;
		// Alternates between an opening inner char with no space before it and a closing one with
		// no space after it, and inserts that space; i skips past each insertion, so a"b c"d
		// becomes a "b c" d.
		for (int i=1; i < trimmed.length(); i++){
			if (inside){
				place = i;
				if(i>0)
					last = trimmed.substring(i-1,i);
				else
					last = "";
				cur = trimmed.substring(i,i+1);
			}else{
				if ( i>0 )
					cur = trimmed.substring(i-1,i);
				else
					cur = "";
				last = trimmed.substring(i,i+1);
				place = i;
				if (i >= trimmed.length())
					break;
			}
			if (cur.equals(ins) && !last.equals(" ")){
				trimmed.insert(place, " ");
				if(inside)
					i++;
				inside = (inside?false:true);
				i++;
			}

		}
		
		if (!pre.equals(""))
			pre =  normalize(pre) + " ";
		if (!post.equals(""))
			post =  " " + normalize(post);
		
		StringBuffer nbuf = new StringBuffer(trimmed.toString().trim());
		// An inner char left at the very start or end of the padded text is dropped here.
		if (nbuf.charAt(0)==inner)
			nbuf.deleteCharAt(0);
		if (nbuf.charAt(nbuf.length()-1)==inner)
			nbuf.deleteCharAt(nbuf.length()-1);
		String normedstring = nbuf.toString().trim(); 
		String startq = "";
		if (normedstring.length() >0)
			startq= normedstring.substring(0,1);
		String endq = "";
		if (normedstring.length() >0)
			endq= normedstring.substring(normedstring.length()-1);
		String prefix = "";
		if (nbuf.indexOf(startq) > 0)
			prefix = nbuf.substring(0,nbuf.indexOf(startq));        			
		String postfix = "";
		if (nbuf.lastIndexOf(endq)+1 < nbuf.length())
			postfix = nbuf.substring(nbuf.lastIndexOf(endq)+1);        			
		String rval = pre + prefix + normalize(normedstring) + postfix + post;
		return rval;
	}

}
