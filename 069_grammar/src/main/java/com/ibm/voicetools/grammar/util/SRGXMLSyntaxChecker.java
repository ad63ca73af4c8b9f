package com.ibm.voicetools.grammar.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Vector;

public class SRGXMLSyntaxChecker {
	/**
	 * Caps the length of strings passed to peek and next, and the read-ahead they mark; the
	 * 1024-character reader buffer covers it.
	 */
	static final int bufLen = 100;
	StringBuffer kept;

	/**
	 * This is the field that stores the reader.
	 */
	LineNumberReader reader;

	/**
	 * Have we reached the end of this stream, yet?
	 */
	boolean ended;

	boolean hasWarning;
	Vector warnings;
	char[] buf;
	boolean compiledGrammar;
	boolean hasWeights;
	boolean empty;
	StringBuffer tempContent;
	StringBuffer encoding;

	boolean lastWasNonTerm;

	public static final int EMPTY_RULE = 1;

	/**
	 * This is the constructor
	 *
	 * @param reader
	 */
	public SRGXMLSyntaxChecker(java.io.Reader reader,boolean compiledGrammar) {
		kept = new StringBuffer();
		buf = new char[bufLen];
		ended = false;
		hasWarning = false;
		warnings = new Vector();
		this.compiledGrammar=false;
		hasWeights  = false;
		empty = false;
		tempContent = new StringBuffer();
		encoding = new StringBuffer();
		lastWasNonTerm = false;

		this.reader = new LineNumberReader(reader, 1024);
		this.compiledGrammar = compiledGrammar;
	}

	public void check() throws IOException, SyntaxError {
		doCheck();
	}

	protected void doCheck() throws IOException, SyntaxError {
		lastWasNonTerm = false;
		while (!ended) {
			if (!peek("<ruleref") && 
					!peek("<rule") && 
					!peek("<tag") && 
					!peek("<one-of") && 
					!peek("<item") && 
					!peek("<token") && 
					!peek("<?xml") && 
					!peek("<grammar")) {// not one of the elements we check:
				// <ruleref, <rule, <tag, <one-of, <item, <token, <?xml and <grammar
				next();
				// Any other character, even whitespace, clears the flag, so only a tag starting
				// right after a ruleref's "/>" is exempt from checkValidTag.
				lastWasNonTerm = false;
				continue;
			}
			else if (peek("<?xml")) { //get encoding
				while(!peek("?>") && !ended) {
					if (peek("encoding")) {
						next("encoding");
						skip();
						if (peek("=")) {
							skip();
							next();
							if (peek("\"")) {
								next();
								while(!peek("\"") && !ended) {
									encoding.append(next());
								}
							}
						}
					}
					next();
				}
			}
			else if (peek("<ruleref")) { //ruleRef -> checkRuleRef
				lastWasNonTerm = true;
				next("<ruleref");
				checkRuleRef();
			}
			else if (peek("<rule")) { //rule -> skip the start tag and check its content
				while(!peek(">")&& !ended){
					next();
				}
				next();
				while(!peek("<") && !ended){
					if (peek("\"")){
						// if we have quoted words, we skip to the closing quote
						throwAwayTo("\"");
					} else if (peek("=")){
						//we take a guess that this is a syntax error and that the user may have used = for quotes
						syntaxError("SRG.error.quote_symbol");
					}
					next();
				}
			}
			else if (peek("<tag")) { //tag -> skip and then we check the string between start and end tag
				next("<tag");
				// only checked when it does not follow a ruleref
				if ((compiledGrammar) && !lastWasNonTerm) {
					checkValidTag();
				} 
				lastWasNonTerm = false;
			}
			else if (peek("<item")) { //item -> check the attributes of the item
				next("<item");
				checkItem();
			}
			else if (peek("<one-of")) { //one-of
				// peek until end tag </one-of, for each item --> peek through, check weights and unsupported attributes
				doOneOf();
			}
			else if (peek("<grammar")) { // grammar -- a non-empty grammar needs a root attribute
				// The line is taken before the start tag is read, so the error points at the line
				// where the tag begins. syntaxError adds 1 because the reader counts lines from 0.
				int lineNo = reader.getLineNumber();
				while (!peek(">") && !ended) {
					tempContent.append(next());
				}
				next(">");                      
				setEmpty();
				if (!empty) {
					if (!containsAttr("root", tempContent)) {
				syntaxError("SRG.error.need_grammar_root", lineNo);
					}
				}
				// tempContent is shared with doOneOf and must be empty before its next use.
				tempContent.delete(0, tempContent.length());
			} 
			else if (peek("<token")) { //token
				next("<token");
				skip();
				// Only an xml:lang directly after the tag name and any whitespace is reported.
				if (peek("xml:lang")){
					next("xml:lang");
					hasWarning = true;
					warnings.add(new JSGFWarning(
					BNFCompilerPlugin.getResourceString("SRG.warning.lang_unsupported"), reader
							.getLineNumber() + 1, -1));	
				}
			}
		}
	}

	protected void doOneOf() throws IOException, SyntaxError {
		int counter = 0;
		lastWasNonTerm = false;
		// hasWeights is reset at entry and exit so the weight rule of one one-of does not carry
		// into the next.
		hasWeights = false;
		while (!peek("</one-of") && !ended) {
			if (peek("<item") ||
					peek("<ruleref") ||
					peek("<token") ||
					peek("xml:lang")){
				
				if (peek("<item")) {
					++counter;
					next("<item");
					while (!peek(">") && !ended){
						tempContent.append(next());
					}
					next(">");
					checkOneOfItem(tempContent, counter);
					tempContent.delete(0, tempContent.length());
					
					while(!peek("<") && !ended){
						if (peek("\"")){
							// if we have quoted words, we skip to the closing quote
							throwAwayTo("\"");
						} else if (peek("=")){
							//we take a guess that this is a syntax error and that the user may have used = for quotes
							syntaxError("SRG.error.quote_symbol");
						}
						next();
					}
				
				} else if (peek("<ruleref")) {
					lastWasNonTerm = true;
					next("<ruleref");
					checkRuleRef();
				} else if (peek("xml:lang")) {
					next("xml:lang");
					hasWarning = true;
					warnings
							.add(new JSGFWarning(
									BNFCompilerPlugin
											.getResourceString("SRG.warning.lang_unsupported"),
											reader.getLineNumber() + 1, -1));
				} else if (peek("<token")) {
					next("<token");
					skip();
					if (peek("xml:lang")){
						next("xml:lang");
						hasWarning = true;
						warnings.add(new JSGFWarning(
								BNFCompilerPlugin.getResourceString("SRG.warning.lang_unsupported"), reader
										.getLineNumber() + 1, -1));	
					}
				}
			} else {
				next();
			}
		}
		hasWeights = false;
		next("</one-of");

		skip();
		next(">");
	}

	/**
	 * takes in an content of an item tag and also the number of this item
	 * number is used to check whether one-of should have weight or not:
	 * if item1 has weight, the following items should have it too
	 */
	protected void checkOneOfItem(StringBuffer tempContent2, int counter)
			throws SyntaxError {
		// items in one-of can either have weights or not have weights!
		// case 1: the first item has a weight
		if (containsAttr("weight", tempContent2) && !hasWeights && counter == 1) {
			hasWeights = true;
		} else if (hasWeights && !compiledGrammar) {
			// Case 2: weights are not supported for non-compiled grammars
			hasWarning = true;
			warnings
					.add(new JSGFWarning(
							BNFCompilerPlugin
									.getResourceString("SRG.warning.weight_unsupported"),
									reader.getLineNumber() + 1, -1));
		} else if (containsAttr("weight", tempContent2) && !hasWeights) {
			// Case 3: a later item has a weight while the first one has none
			syntaxError("SRG.error.missing_weight");
		} else if (!containsAttr("weight", tempContent2) && hasWeights) {
			// Case 4: item without weight while the first item has one
			syntaxError("SRG.error.missing_weight");
		}

		// Each item gets at most one of these warnings, and repeat-prob takes precedence over
		// xml:lang.
		if (containsAttr("repeat-prob", tempContent2)) {
			hasWarning = true;
			warnings
					.add(new JSGFWarning(
							BNFCompilerPlugin
									.getResourceString("SRG.warning.repeatprob_unsupported"),
									reader.getLineNumber() + 1, -1));
		} else 
			if (containsAttr("xml:lang", tempContent2)) {
			hasWarning = true;
			warnings
					.add(new JSGFWarning(
							BNFCompilerPlugin
									.getResourceString("SRG.warning.lang_unsupported"),
									reader.getLineNumber() + 1, -1));
		}
	}

	protected boolean containsAttr(String attrName, StringBuffer str) {
		int curr;
		if (str == null) {
			return false;
		}
		String strStr = str.toString().trim();
		// Returns true only when the first occurrence of attrName, even inside a longer name, is
		// followed by optional spaces and "=". Trimmed content of five characters or fewer always
		// gives false. For " weight = \"2\"" the spaces are skipped and "=" is found.
		if (strStr.length() > 5 && ((curr = strStr.indexOf(attrName)) != -1)){
				//the attribute name exists
			curr = curr + attrName.length();
			while(strStr.charAt(curr) == ' '){
					//reach =
					++curr;
			}
			if (strStr.charAt(curr) == '='){
					return true;
			}
			return false;
		}
		return false;
	}

	protected void checkRuleRef() throws SyntaxError, IOException {
		// Only a self-closing ruleref or the end of the stream ends this loop.
		while (!peek("/>") && !ended) {
			skip();
			if (peek("uri")){
				if (containsExtRef()){
					syntaxError("SRG.error.ext_ref");
				}
			} else if (peek("xml:lang")) {
				next("xml:lang");
				hasWarning = true;
				warnings
						.add(new JSGFWarning(
								BNFCompilerPlugin
										.getResourceString("SRG.warning.lang_unsupported"),
										reader.getLineNumber() + 1, -1));
			} else if (peek("type")) {
				next("type");
				skip();
				// if there is a = => warning => cannot be non rule type
				if (peek("=")) {
					hasWarning = true;
					warnings
							.add(new JSGFWarning(
									BNFCompilerPlugin
											.getResourceString("SRG.warning.type_unsupported"),
											reader.getLineNumber() + 1, -1));
				}
			} else {
				next();
			}
		}
		next("/>");
	}

	protected void checkValidTag() throws IOException, SyntaxError {
		skip();
		if (peek(">")) {
			next();
			// have some text
			StringBuffer text = new StringBuffer();
			while (!peek("</tag>") && !ended) {
				text.append(next());
			}
			if (!isValidTag(text.toString().trim())) {
				syntaxError("SRG.error.invalid_tag");
			}
		}
		next("</tag>");
	}

	private boolean isValidTag(String trim) {
		if (trim.startsWith("\"") && trim.endsWith("\"")) {
			// For "\"a\"" the second quote is at index 2, the last index, so it is valid. For
			// "\"a\" \"b\"" it is at 2, below 6, so it is rejected. A lone "\"" gives -1 and is
			// rejected too.
			if (trim.indexOf("\"", 1) < trim.length() - 1) {
				//this is a case where there is more than one quoted string
				//not allowed
				return false;
			}
			return true;
		}
		return false;
	}

	boolean in(char ch, String characters) {
		if (characters.indexOf(ch) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Consumes a uri attribute and returns true if its quoted value is not a
	 * local reference, i.e. does not start with "#".
	 */
	public boolean containsExtRef() throws IOException {
		// Consumes up to and including the opening quote. For uri="#main" it returns false; for
		// uri="g.grxml#main" it returns true. A uri without "=" or an opening quote is not counted
		// as external.
		next("uri");
		skip();
		if (peek("=")){
			next("=");
			skip();
			if (peek("\"")){
				next("\"");
				skip();
				if (!peek("#")){
					return true;
				}
			}
		}
		return false;	
	}

	/**
	 * Skips over whitespace and XML comments.
	 **/
	void skip() throws java.io.IOException {
		// peek() returns 0 at end of stream, which is not whitespace, so the loop stops there.
		while (isspace(peek()) || peek("<!--")) {
			if (isspace(peek()))
				next();
			if (peek("<!--")) {
				next("<!--");
				throwAwayTo("-->");
			}
		}
	}

	boolean isspace(char a) {
		return in(a, " \t\r\n");
	}

	char peek() throws java.io.IOException {
		char ret = 0;
		// Mark and reset leave the character unread. At end of stream this returns 0 and sets
		// ended, which callers use to stop.
		reader.mark(1);
		if (reader.read(buf, 0, 1) > 0) {
			ret = buf[0];
			reader.reset();
		} else {
			ended = true;
		}
		return ret;
	}

	boolean peek(String comparison) throws java.io.IOException {
		boolean ret = true;
		reader.mark(bufLen);
		int len;
		// Compares only the characters actually read, so near end of stream a shorter remainder
		// that matches the start of comparison counts as a match. comparison must not be longer
		// than bufLen.
		if ((len = reader.read(buf, 0, comparison.length())) > 0) {
			for (int i = 0; i < len; i++) {
				if (comparison.charAt(i) != buf[i]) {
					ret = false;
					break;
				}
			}
			reader.reset();
		} else {
			ended = true;
			ret = false;
		}
		return ret;
	}

	char next() throws java.io.IOException {
		char ret = 0;

		if (reader.read(buf, 0, 1) > 0) {
			ret = buf[0];
		} else {
			ended = true;
		}
		return ret;
	}

	boolean next(String comparison) throws java.io.IOException {
		boolean ret = true;
		reader.mark(bufLen);
		int len;
		if ((len = reader.read(buf, 0, comparison.length())) > 0) {
			for (int i = 0; i < len; i++) {
				if (comparison.charAt(i) != buf[i]) {
					ret = false;
					break;
				}
			}
			// comparison is consumed only when it matches; on a mismatch the reader is reset, so
			// nothing is consumed.
			if (!ret) {
				reader.reset();
			}
		} else {
			ended = true;
			ret = false;
		}

		return ret;
	}

	// Error handling
	private void syntaxError(String string) throws SyntaxError {
		String msg = BNFCompilerPlugin.getResourceString(string);
		// LineNumberReader counts from 0, while messages use 1-based lines.
		int lineNumber = reader.getLineNumber() + 1;
		throw new SyntaxError(msg, lineNumber);
	}

	private void syntaxError(String string, int passedLineNumber) throws SyntaxError {
		String msg = BNFCompilerPlugin.getResourceString(string);
		int lineNumber = passedLineNumber + 1;
		throw new SyntaxError(msg, lineNumber);
	}

	/**
	 * A 0 from next() means end of stream and also stops the loop.
	 */
	void throwAwayTo(char toHere) throws java.io.IOException {
		char curr;
		while ((0 != (curr = next())) && (curr != toHere));
	}

	void throwAwayTo(String toHere) throws java.io.IOException {
		while (!peek(toHere) && !ended)
			next();
		next(toHere);
	}

	/**
	 * Checks the attributes and content of an item tag.
	 */
	protected void checkItem() throws java.io.IOException, SyntaxError {
		skip();
		//if it contains >,all is done, it is already like <item>
		//else there are something like "abstract="9"
		while (!peek(">") && !ended) {
			//still have something to check
			if (peek("weight")) {
				next("weight");
				skip();
				if (peek("=")) {
					hasWarning = true;
					warnings
							.add(new JSGFWarning(
									BNFCompilerPlugin
											.getResourceString("SRG.warning.weight_unusable"),
											reader.getLineNumber() + 1, -1));
				}
			} else {
				if (peek("xml:lang")) {
					next("xml:lang");
					hasWarning = true;
					warnings
							.add(new JSGFWarning(
									BNFCompilerPlugin
											.getResourceString("SRG.warning.lang_unsupported"),
											reader.getLineNumber() + 1, -1));
				} else if (peek("repeat-prob")) {
					next("repeat-prob");
					hasWarning = true;
					warnings
							.add(new JSGFWarning(
									BNFCompilerPlugin
											.getResourceString("SRG.warning.repeatprob_unsupported"),
											reader.getLineNumber() + 1, -1));
				} else {
					next();
				}
			}
		}
		// After the attributes, scans the item's text up to the next tag. An "=" there is treated
		// as a misplaced quote.
		while(!peek("<") && !ended){
			if (peek("\"")){
				//if we have quoted words, we peek until another \" to pass by rule names
				//because a rule name can have symbols like --
				throwAwayTo("\"");
			} else if (peek("=")){
				//this is pretty much a syntax error
				syntaxError("SRG.error.quote_symbol");
			} else {
				next();
			}
		}
	}

	public JSGFWarning[] getWarnings() {
		// Returns a new array, so changes to it do not affect the collected list.
		JSGFWarning[] warningsArray = new JSGFWarning[warnings.size()];
		warnings.copyInto(warningsArray);
		return warningsArray;
	}

	/**
	 * Returns true if the SRGS resource is empty.
	 * @return Whether or not the SRGS resource is empty.
	 */
	public boolean isEmpty() {
		return empty;
	}
	
	private void setEmpty() throws IOException {
		skip();
		// This only ever sets empty to true; a later non-empty grammar element does not clear it.
		if (peek("</grammar")){
			empty = true;
		}
	}

	//Return the encoding in xml file
	//it is empty if not specified
	public String getEncoding(){
		return encoding.toString();
	}
}
