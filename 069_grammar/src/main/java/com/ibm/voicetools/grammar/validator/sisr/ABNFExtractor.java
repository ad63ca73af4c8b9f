/*
 * Pulls semantic-interpretation scripts out of ABNF grammar text by walking the shared character
 * cursor. extractScripts skips the header once, then gathers tags that come before the first rule
 * as extra declarations. For each "$name =" rule it collects every tag up to the rule's closing
 * ";". Each tag becomes an SIScript with line breaks removed and both declaration prefixes
 * prepended, and rule names build up in gramRules. The flags endOfRule, foundHeader and
 * inRuleExpansion carry parser state between calls.
 */
package com.ibm.voicetools.grammar.validator.sisr;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;


public class ABNFExtractor extends SIExtractor {

	private final String abnfTagStart = "{";
	private final String abnfAltTagStart = "!{";
	private final String abnfRuleStart = "$";
	private final String abnfTagEnd = "}";
	private final String abnfAltTagEnd = "!}";
	/**
	 * Header keywords are matched by substring search on this string, so any word contained in it,
	 * such as "root" or "mode", marks a header statement that is skipped up to its ";".
	 */
	private final String grammarHeader = "language mode root tag-format base lexicon meta http-equiv";

	private boolean inRuleExpansion = false;
	private boolean foundHeader = false;
	
	/**
	 * Set by ngetTag when it consumes a rule's ";", which stops the inner tag loop in
	 * extractScripts.
	 */
	private boolean endOfRule = false;

	public ABNFExtractor(Reader rdr) {
		reader = new LineNumberReader(rdr);
	}

	Vector extractScripts() throws IOException {
		int i = 0;
		scriptTable = new Vector();
		SIScript tag;
		String ruleName = "";
		ArrayList temp = null;
		
		// The header is skipped only on the first call; later calls resume at the reader's current
		// position.
		if (!foundHeader) {
			nskipHeader();
			foundHeader = true;
		}
		
		//get global declarations
		temp = getGlobalTag();
		if (!temp.isEmpty()) {
			Iterator it = temp.iterator();
			while (it.hasNext()) {
				tag = (SIScript)it.next();
				// Global tags are joined into one prefix, so each gets a ";" to keep the joined
				// statements apart.
				if (!tag.tagText.endsWith(";")) {
					tag.tagText = tag.tagText + ";";
				}
				additionalDeclarations.append(tag.tagText);
			}
		}
		
		// At most max_extract rule attempts are made per call, and attempts that found no rule
		// name count too.
		while ((!(i >= max_extract)) && !done) {
			ruleName = ngetRuleName();
			if (!ruleName.equals("")) {
				addRuleName(ruleName);

				while (!endOfRule && !done) {
					tag = ngetTag();
					if (tag!=null) {
						removeLineEnds(tag);
						if(additionalDeclarations.length()>0)
							tag.addDefaultDeclarations(additionalDeclarations.toString());
						// addDefaultDeclarations prepends, so the global prefix goes on first and
						// the defaults end up in front: tag "out=1" with global "var a;" becomes
						// defaults + " var a; out=1".
						tag.addDefaultDeclarations(defaultDeclarations);
						scriptTable.add(tag);
					}
				}
				// Reset so the next rule's tag loop runs.
				endOfRule = false;
			}
			i=i+1;
		}
		return scriptTable;
	}

	/**
	 * Consumes ";" separators and each header statement (the "#ABNF" line or one starting with a
	 * header keyword) through its ";". It stops with the cursor before the first other word, which
	 * peekNextWord only looked at.
	 */
	private void nskipHeader() throws IOException {
		String word = null;

		while (!done) {
			// skip space
			skipSpaces();
			word = peekNextWord();

			if (!done) {
				if (word.equals(";")) {
					next();
				}
			}

			while (word.equals(";")) {
				skipSpaces();
				word = peekNextWord();
				if (!done) {
					if (word.equals(";")) {
						next();
					}
				}
			}

			// check to see if it is a ABNF header
			if ((grammarHeader.indexOf(word) > -1) || word.trim().equals("#ABNF")) {
				skipTo(";");
				next(); // skip the semicolon
			} else {
				break;
			}
		}
	}

	/**
	 * Reads words until one begins with "$", stepping one character between attempts, then strips
	 * the "$". The name is returned only if "=" follows after spaces and comments, and that "=" is
	 * consumed; otherwise "" tells the caller no rule was found. "public $city = ..." gives
	 * "city".
	 */
	private String ngetRuleName() throws IOException {
		String aRuleName = null;
		boolean foundFName=false;

		
		skipSpaces();
		skipVisibility();
		aRuleName = getNextWord().trim();

		while (!done && !foundFName) {
			if (aRuleName.startsWith("$")) {
				foundFName = true;
			} else {
				next();
				if (!done)
					skipSpaces();
				if (!done)
					aRuleName = getNextWord().trim();				
			}
		}

		if (!done && foundFName) {
			if (!aRuleName.equals("")) {
				aRuleName = aRuleName.substring(1); //get rid of the $ sign
			}
		}
		//now check for equals
		skipSpaces();
		if (!done && peek("=")) {
			next();
			return aRuleName;
		}
		return "";
	}

	/**
	 * Scans one character at a time until a "{" or "!{" opener, or a ";" that ends the rule.
	 * Returns the fetched tag, or null at end of rule, at end of input or for an empty tag; the
	 * closing "}" that nfetchTag leaves is passed over by the next scan.
	 */
	private SIScript ngetTag() throws IOException {
		boolean tagFound = false;
		SIScript tag = null;

		endOfRule = false;
		
		while (!done) {
			if (peek(abnfTagStart) || peek(abnfAltTagStart)) {
				tagFound = true;
				break;
			}
			
			if (peek(";")) {
				endOfRule = true;
				inRule = false;
				next();
				break;
			}

			next();
		}

		if (tagFound) {
			tag = nfetchTag();
		}

		return tag;
	}
	
	/**
	 * Collects tags that come before the first rule, such as "{var a} ;", consuming their closing
	 * "}" and any ";" separators. It stops at the first other text and leaves it for ngetRuleName.
	 */
	private ArrayList getGlobalTag() throws IOException {
		ArrayList tags = new ArrayList();
		SIScript tag;
		boolean ruleFound = false;
		
		while (!done && !ruleFound) {
			skipSpaces();
			if (peek(abnfTagStart)) {
				tag = nfetchTag();
				if (tag != null) {
					tags.add(tag);
				}
			}
			if (peek(abnfTagEnd)) {
				next();
			} else if (peek(";")) {
				next();
			} else {
				ruleFound = true;
			}
		}
		
		return tags;
	}
	
	/* extract the script code */
	private SIScript nfetchTag() throws IOException {
		// Builds the SIScript for the tag whose opener is at the cursor, recording the line where
		// its text starts.
		StringBuffer script = new StringBuffer();
		int lineNum = -1;

		if (!done) {
			boolean altTag = peek(abnfAltTagStart);
			String tagEnd = altTag ? abnfAltTagEnd : abnfTagEnd;
			// Only one of these two calls consumes an opener, because next(String) resets the
			// reader when the text does not match.
			next(abnfTagStart);
			next(abnfAltTagStart);
			skipSpaces();
			// Taken after leading spaces and comments, so it is the 0-based line where the script
			// text begins.
			lineNum = getLineNumber();
			while (!done) {
				// The script runs to the first end marker matching the opener. That marker is left
				// for the caller to skip.
				if (peek(tagEnd))
					break;
				script.append(next());
			}
			trace(this, script.toString());
		}
		//its possible that we don't find any script (i.e. {;} )
  	SIScript returnScript = null;
  	// A script that is only whitespace gives null.
  	if (script.toString().trim().length() != 0) {
    	returnScript = new SIScript(script.toString(), lineNum);
  	  if (returnScript.getTagOffset() == -1) {
		    returnScript = null;
  	  }	
  	}
		return returnScript;
	}

	/**
	 * Returns false without reading while no line has been read yet. Otherwise it advances to the
	 * next "{" or ";" without consuming it, and inRuleExpansion records which one it found.
	 */
	public boolean seekTag() throws IOException {
		boolean foundTag = false;

		if (reader.getLineNumber() == 0)
			return foundTag;

		while (!done) {
			if (peek(abnfTagStart)) {
				foundTag = true;
				inRuleExpansion = true;
				break;
			} else if (peek(";")) {
				inRuleExpansion = false;
				break;
			}
			next();
		}

		return foundTag;
	}

	/**
	 * Blank names are ignored.
	 */
	public void addRuleName(String aRuleName) throws IOException {
		if (stringNotEmpty(aRuleName)) {
			gramRules.add(aRuleName);
		}

	}

	/**
	 * Only a "$" name followed by "=" is added.
	 */
	void addRuleName() throws IOException {
		String aRuleName = null;

		aRuleName = getRuleName();

		if (aRuleName.trim().length() > 0) {
			gramRules.add(aRuleName);
		}
	}

	/**
	 * Runs skipHeader on every call, then finds a "$" word and strips the "$" as soon as it is
	 * found.
	 */
	private String getRuleName() throws IOException {
		boolean foundFName = false;
		String aRuleName = null;

		skipHeader();
		skipSpaces();
		skipVisibility();

		aRuleName = getNextWord().trim();

		while (!done && !foundFName) {
			if (aRuleName.startsWith("$")) {
				foundFName = true;
				aRuleName = aRuleName.substring(1); //get rid of optional $
			} else {
				next();
				if (!done)
					skipSpaces();
				if (!done)
					aRuleName = getNextWord().trim();
			}
		}

		//now check for equals
		skipSpaces();
		if (peek("=")) {
			next();
			return aRuleName;
		}

		return "";
	}

	/**
	 * Consumes one leading "public" or "private" so the rule-name search starts at the next word.
	 */
	private void skipVisibility() throws IOException {
		if (!done && peek("public")) {
			next("public");
		} else if (!done && peek("private")) {
			next("private");
		}
	}

	private void skipHeader() throws IOException {
		String word = null;

		while (!done) {
			// skip space
			skipSpaces();
			word = peekNextWord();

			if (!done) {
				if (word.equals(";")) {
					next();
				}
			}

			while (word.equals(";")) {
				skipSpaces();
				word = peekNextWord();
				if (!done) {
					if (word.equals(";")) {
						next();
					}
				}
			}

			// check to see if it is a ABNF header
			if ((grammarHeader.indexOf(word) > -1) || word.trim().equals("#ABNF")) {
				skipTo(";");
				next(); // skip the semicolon
			} else {
				break;
			}
		}
	}

	void skipSpaces() throws IOException {
		while (!done) {
			if (!isspace(peek()) && !peek("/"))
				break;
			if (isspace(peek()))
				next();
			if (peek("/")) {
				next("/");
				if (peek("/"))
					throwAwayTo('\n');
				if (peek("*")) {
					next("*");
					throwAwayTo("*/");
				}
			}
		}
	}

	/**
	 * Prints the class name and the script to standard output for each fetched tag.
	 */
	private void trace(Object o, String s) {
		String name = o.getClass().getName();
		System.out.print(name + ": ");
		System.out.println(s);
	}

}
