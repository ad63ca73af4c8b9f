/*
 * Checks JSGF grammar text for syntax errors by recursive descent, reading straight from a
 * character stream. The parse methods return placeholder strings or booleans rather than a tree,
 * and null or false means a construct did not match. compile reads an optional header, then
 * requires a grammar statement, then reads import or rule statements until a read reports end of
 * input. Lookahead uses mark/reset on the LineNumberReader through the shared buf array, and text
 * consumed by keep builds up in kept until getKept drains it. Fatal problems throw SyntaxError
 * with the current line, and milder ones are added to warnings with hasWarning set.
 */
package com.ibm.voicetools.grammar.util;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Vector;

public class SyntaxChecker {

	final char WARNING = 'w';

	/**
	 * Size of buf and the mark limit used by next(String) and peek(String), so any literal passed
	 * to those methods must be at most this many characters.
	 */
	static final int bufLen = 100;

	/**
	 * Text gathered by the keep methods, shared by getDelimited, getTerminal and getBalanced; it
	 * is reset by getKept and clearKept.
	 */
	StringBuffer kept = new StringBuffer();

	char[] buf = new char[bufLen];

	LineNumberReader reader = null;

	/**
	 * Set by any read that returns no characters; the statement loop in compile stops on it.
	 */
	boolean ended = false;

	boolean hasWarning = false;

	Vector warnings = new Vector();

	/**
	 * When true, weights must appear on every alternative or on none, and tags must be one quoted
	 * string; when false, weights only produce warnings.
	 */
	boolean compiledGrammar = false;

	public static final int EMPTY_RULE = 1;
	
	public SyntaxChecker(Reader reader, boolean compiledGrammar)
	{
		this.reader = new LineNumberReader(reader, 1024);
		this.compiledGrammar = compiledGrammar;
	}

	/**
	 * Runs before each alternative: after whitespace (comments are not skipped here), a '|' or ';'
	 * means the alternative is empty, so a warning is recorded without consuming the character.
	 */
	void checkForEmpty() throws IOException, SyntaxError
	{
		// skip all the trailing spaces
		while (isspace(peek())) 
			next();

		if ('|' == peek() || ';' == peek())
		{
			hasWarning = true;
			warnings.add(new JSGFWarning(EMPTY_RULE, 
				BNFCompilerPlugin.getResourceString("JSGF.warning.empty_rule"), 
					reader.getLineNumber()+1, -1));
		}
	}

	void clearKept() {
		kept = new StringBuffer();
	}

	/**
	 * Order matters: the header is optional, but the grammar statement must come before any rule.
	 */
	public void compile() throws IOException, SyntaxError {
		getHeader();
		skip();
		if (!getGrammarStatement()) {
			syntaxError("JSGF.error.first_statement");
		}

		while (!ended) {
			if (!getStatement()) {
				syntaxError("JSGF.error.unexpected_end_of_file");
			}
			skip();
		}
	}

	/**
	 * Returns the sequence string when there is a single alternative, "OK" when there are several,
	 * and null if any sequence fails. In compiled mode, "/2/ a | b" fails at b because probs
	 * already has 1 entry, and "a | /2/ b" fails at the weight because probs has 0 entries while
	 * nodes has 1.
	 */
	String getAlternatives() throws IOException, SyntaxError {
		String parent = null;
		Vector nodes = new Vector();
		Vector probs = new Vector();
		do {

			checkForEmpty();

			Float prob = getProb();

			if (compiledGrammar)
			{
				if (prob == null && probs.size() > 0)
				{
					syntaxError("JSGF.error.illegal_weight");
				}
				else if (prob != null && probs.size() < nodes.size())
				{
					syntaxError("JSGF.error.illegal_weight");
				}
				else if (prob == null && probs.size() > 0 && probs.size() < nodes.size()) {
					syntaxError("JSGF.error.illegal_weight");
				}
				else if (prob != null)
				{
					probs.addElement(prob);
				}
			}
			else
			{
				// weights are not supported here, only warn about them
				if (prob != null) {
					probs.addElement(prob);
					hasWarning = true;
					warnings.add(
						new JSGFWarning(
							BNFCompilerPlugin.getResourceString(
								"JSGF.error.weight_unsupported"),
							reader.getLineNumber() + 1,
							-1));
				}
			}

			String node = getSequence();
			if (node == null) {
				return null;
			}
			nodes.addElement(node);
		} while (getLiteral("|"));
		if (nodes.size() == 1) {
			parent = (String) nodes.elementAt(0);
		}
		else {
			parent = "OK";
		}
		return parent;
	}

	/**
	 * Consumes input up to an unmatched close, recursing into nested () and {}; inside double
	 * quotes brackets are ignored. The keep flag decides only whether the final close is kept,
	 * since nested contents are always kept. Returns false if input ends first.
	 */
	boolean getBalanced(String close, boolean keep) throws IOException {
		boolean squote = false;
		while (!ended) {
			if (keep("\"")) {
				squote = squote ? false : true;
			}
			else if (!squote) {
				if (keep("(")) {
					getBalanced(")", true);
				}
				else if (keep("{")) {
					getBalanced("}", true);
				}
				else if (keep ? keep(close) : next(close)) {
					return true;
				}
				else if (keep() == 0) {
					break;
				}
			}
			else {
				if (keep() == 0) {
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Example: "{a{b}c}" consumes the first '{', raises the depth at the inner '{' and keeps it,
	 * keeps the inner '}' while lowering the depth, and consumes the last '}' at depth 0,
	 * returning "a{b}c". A backslash is dropped and the next character is kept.
	 */
	String getNestedDelimited(String open, String close, boolean eolOK)
		throws IOException, SyntaxError {
		int nested = 0;
		skip();
		if (peek(open)) {
			next();
			while (true) {
				char c;
				if (peek(open)) {
					nested++;
				}
				if (peek(close) && nested == 0) {
					next();
					return getKept();
				}
				else if (peek(close)) {

					c = keep();
					nested--;
				}
				else if (peek("\\")) {
					next();
					c = keep();
				}
				else {
					c = keep();
					if (c == '\n' && !eolOK) {
						syntaxError("JSGF.error.end_of_line");
					}
				}
				if (c == 0) {
					break;
				}
			}
		}
		// Reached when no opener is present or input ends; partial text is discarded so later
		// keeps start clean.
		clearKept();
		return null;
	}

	/**
	 * Flat version of getNestedDelimited, used for <name>, "quoted" and /weight/; for example
	 * "/0.5/" yields "0.5".
	 */
	String getDelimited(String open, String close, boolean eolOK)
		throws IOException, SyntaxError {
		skip();
		if (peek(open)) {
			next();
			while (true) {
				char c;
				if (peek(close)) {
					next();
					return getKept();
				}
				else if (peek("\\")) {
					next();
					c = keep();
				}
				else {
					c = keep();
					if (c == '\n' && !eolOK) {
						syntaxError("JSGF.error.end_of_line");
					}
				}
				if (c == 0) {
					break;
				}
			}
		}
		clearKept();
		return null;
	}

	boolean getGrammarStatement() throws IOException, SyntaxError {
		
		// Expects "grammar name;", where the name is read by getTerminal, so it may be bare or
		// quoted.
		if (getLiteral("grammar")) {
			if (getTerminal() == null) {
				syntaxError("JSGF.error.missing_grammar_name");
			}
			if (!getLiteral(";")) {
				syntaxError("JSGF.error.missing_end_statement"); 
			}
			return true;
		}
		return false;
	}

	/**
	 * Accepts "#JSGF V1.0" followed by anything up to ';' on the same line. Always returns true,
	 * so a missing header is not an error.
	 */
	boolean getHeader() throws IOException, SyntaxError {
		if (next("#JSGF")) {
			skip();
			if (!next("V1.0")) {
				syntaxError("JSGF.error.bad_version");
			}
			char c;
			for (c = next(); c != 0 && c != ';'; c = next()) {
				if (c == '\n') {
					syntaxError("JSGF.error.missing_header_end_statement");
				}
			}
		}
		return true;
	}

	String getKept() {
		String result = kept.toString();
		clearKept();
		return result;
	}

	/**
	 * Skips whitespace and comments first; input is consumed only on a full match.
	 */
	boolean getLiteral(String s) throws IOException {
		skip();
		return next(s);
	}

	String getNonterminal() throws IOException, SyntaxError {
		String nonterminal = getDelimited("<", ">", false);
		return nonterminal;
	}

	/**
	 * Returns null when no slash-delimited weight is present; text that Float cannot parse throws.
	 */
	Float getProb() throws IOException, SyntaxError {
		String weight = getDelimited("/", "/", false);
		if (weight == null) {
			return null;
		}
		Float f = null;
		try {
			f = new Float(weight);
		}
		catch (NumberFormatException e) {
			syntaxError("JSGF.error.illegal_weight");
		}
		return f;
	}

	/**
	 * Reads items until none matches. It returns "OK" if the next character is '|', ';', ')' or
	 * ']' (left unconsumed for the caller) and null otherwise. Bracketed and parenthesised groups
	 * recurse through getAlternatives.
	 */
	String getSequence() throws IOException, SyntaxError {
		String parent = null;
		Vector nodes = new Vector();
		while (true) {
			parent = null;
			String tag = getTag();
			// Tag is special case, must be preceded by a node.
			if (tag != null) {
				tag = tag.trim();
				int n = nodes.size();
				if (n > 0) {
					nodes.setElementAt((String)nodes.elementAt(n - 1), n - 1);
				}
				else {
					syntaxError("JSGF.error.misplaced_tag");
				}
				
				if (compiledGrammar && !isValidTag(tag))
				{
					syntaxError("JSGF.error.invalid_tag");
				}
			}

			// Optional Node: "[" Alternatives "]"
			else if (getLiteral("[")) {
				parent = getAlternatives();
				if (parent == null) {
					return null;
				}
				if (!getLiteral("]")) {
					return null;
				}
			}

			// Group Node: "(" Alternatives ")"
			else if (getLiteral("(")) {
				parent = getAlternatives();
				if (parent == null) {
					return null;
				}
				if (!getLiteral(")")) {
					return null;
				}
			}

			// Terminal
			else if ((parent = getTerminal()) != null) {
			}

			// Nonterminal
			else if ((parent = getNonterminal()) != null) {
			}

			// "->" construct: skip up to the rule terminator
			else if (getLiteral("->")) {
				// An optional parenthesised part is skipped, then text is kept up to a rule
				// terminator, keeping braces and parentheses balanced so a ';' inside them does
				// not end the rule; the kept text is then discarded.
				skip();
				if (next("(")) {
					getBalanced(")", false);
				}
				while (!peekRuleTerminator()) {
					if (keep("{")) {
						getBalanced("}", true);
					}
					else if (keep("(")) {
						getBalanced(")", true);
					}
					else {
						char c = keep();
						if (c == 0) { // Unexpected
							syntaxError(
								"JSGF.error.end_of_file_in_tag");
						}
					}
				}
				stripTrailingKeptSpaces();
				// For now, just throw away the kept stuff.
				getKept();
			}

			// Fail or rule terminator?
			else {
				if (peekRuleTerminator()) {
					return "OK";
				}
				return null;
			}

			// might be +
			if (getLiteral("+")) {
				parent = "+";
			}

			// might be *
			else if (getLiteral("*")) {
				parent = "*";
			}

			// A tag leaves parent null, so it adds no node.
			if (parent != null) {
				nodes.addElement(parent);
			}
		}
	}

	/**
	 * An import is only warned about and skipped through its ';'. Otherwise it expects an optional
	 * "public", then "<name> = alternatives ;"; false makes compile report an unexpected end of
	 * file.
	 */
	boolean getStatement() throws IOException, SyntaxError {
		if (getLiteral("import")) 
		{
			hasWarning = true;
			warnings.add(new JSGFWarning(
				BNFCompilerPlugin.getResourceString("JSGF.error.cannot_import"), 
				reader.getLineNumber() + 1, -1));

			throwAwayTo(';');
		}
		else
		{
			getLiteral("public");
			String nt = getNonterminal();
			if (nt == null) {
				return false;
			}
			if (!getLiteral("=")) {
				return false;
			}
			String rhs = getAlternatives();
			if (rhs == null) {
				System.out.println("point 1");				
				return false;
			}
			if (!getLiteral(";")) {
				System.out.println("point 2");				
				return false;
			}
		}

		return true;
	}

	String getTag() throws IOException, SyntaxError {
		return getNestedDelimited("{", "}", true);
	}

	/**
	 * Reads a quoted token, or else a run of characters up to the first peekSpecial character; for
	 * example, in "hello world" it returns "hello". Returns null when nothing was collected.
	 */
	String getTerminal() throws IOException, SyntaxError {
		skip();
		String terminal = getDelimited("\"", "\"", false);
		if (terminal != null) {
		}
		else {
			while (!peekSpecial()) {
				keep();
			}
			if (haveKept()) {
				terminal = getKept();
			}
			else {
				terminal = null;
			}
		}
		return terminal;
	}

	public JSGFWarning[] getWarnings() {
		JSGFWarning[] ret = new JSGFWarning[warnings.size()];
		warnings.copyInto(ret);
		return ret;
	}

	public boolean hasWarning() {
		return hasWarning;
	}

	boolean haveKept() {
		if (kept.length() > 0) {
			return true;
		}
		return false;
	}

	boolean in(char c, String s) {
		if (s.indexOf(c) >= 0) {
			return true;
		}
		return false;
	}

	boolean isspace(char ch) {
		return in(ch, " \t\r\n");
	}

	char keep() throws IOException {
		char ch = next();
		if (ch != 0) {
			kept.append(ch);
		}
		return ch;
	}

	boolean keep(String s) throws IOException {
		if (next(s)) {
			kept.append(s);
			return true;
		}
		return false;
	}

	/**
	 * A return of 0 is the end-of-input sentinel that every caller checks.
	 */
	char next() throws IOException {
		if (reader.read(buf, 0, 1) > 0) {
			return buf[0];
		}
		else {
			ended = true;
			return 0;
		}
	}

	/**
	 * Reads s.length() characters after a mark; on a mismatch or a short read it resets, so
	 * nothing is consumed.
	 */
	boolean next(String s) throws IOException {
		reader.mark(bufLen);
		int n = reader.read(buf, 0, s.length());
		if (n > 0) {
			for (int i = 0; i < s.length(); i++) {
				if (i >= n || s.charAt(i) != buf[i]) {
					reader.reset();
					return false;
				}
			}
			return true;
		}
		else {
			ended = true;
			return false;
		}
	}

	char peek() throws IOException {
		reader.mark(1);
		if (reader.read(buf, 0, 1) > 0) {
			reader.reset();
			return buf[0];
		}
		else {
			ended = true;
			return 0;
		}
	}

	/**
	 * Compares only the characters actually read and always resets, so it never consumes input.
	 */
	boolean peek(String s) throws IOException {
		reader.mark(bufLen);
		int n = reader.read(buf, 0, s.length());
		if (n > 0) {
			for (int i = 0; i < n; i++) {
				if (s.charAt(i) != buf[i]) {
					reader.reset();
					return false;
				}
			}
			reader.reset();
			return true;
		}
		else {
			ended = true;
			return false;
		}

	}

	boolean peekRuleTerminator() throws IOException {
		if (peek("|") || peek(";") || peek(")") || peek("]")) {
			return true;
		}
		return false;
	}

	/**
	 * Characters that end a bare terminal; 0 covers end of input.
	 */
	boolean peekSpecial() throws IOException {
		char c = peek();
		if (c == 0 || isspace(c) || in(c, "/<|*+?=(){}[]\";") || peek("->")) {
			return true;
		}
		return false;
	}

	void skip() throws IOException {
		while (true) {
			while (isspace(peek())) {
				next();
			}
			if (next("//")) {
				for (char c = next(); c != 0 && c != '\n'; c = next()) {
				}
			}
			else if (next("/*")) {
				while (!next("*/") && next() != 0) {
				}
			}
			else {
				return;
			}
		}
	}

	/**
	 * Trims both leading and trailing whitespace from kept, in place.
	 */
	void stripTrailingKeptSpaces() {
		String s = kept.toString().trim();
		kept.replace(0, Integer.MAX_VALUE, s);
	}

	/**
	 * LineNumberReader counts from 0, so 1 is added to report 1-based lines.
	 */
	private void syntaxError(String key) throws SyntaxError {

		String message = BNFCompilerPlugin.getResourceString(key);
		int line = reader.getLineNumber() + 1;
		throw new SyntaxError(message, line);

	}

	private void syntaxError(String key,char n) throws SyntaxError {

		String message = BNFCompilerPlugin.getResourceString(key);
		int line = reader.getLineNumber() + 1;
		throw new SyntaxError(message, line,n);

	}

	/**
	 * The tag must start and end with a quote and contain no other quote: "\"a\"" passes, while in
	 * "\"a\"b\"" indexOf finds 2, which is less than 4, so it fails. A lone quote fails because
	 * indexOf returns -1.
	 */
	private boolean isValidTag(String tag)
	{
		if (!tag.startsWith("\"") || !tag.endsWith("\""))
		{
			return false;
		}

		if (!(tag.indexOf("\"", 1) >= tag.length()-1))
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Consumes characters up to and including c, or until end of input.
	 */
	void throwAwayTo(char c) throws IOException
	{
		char cc = next();
		while(cc != 0 && cc != c)
		{
			cc = next();
		}
	}

}
