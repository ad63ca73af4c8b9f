package com.ibm.voicetools.grammar.converter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;

public class GrammarABNF extends VTGrammar {

	LineNumberReader reader;
	PrintWriter writer;
	Stack m_Stack = new Stack();
	
	boolean m_fIsPublic = false; 
	
	int m_iMargin = 0;
	int m_iCharsSinceNewLine = 0;
	char m_cLastChar = 0;	// Needed for computing margins for display of rules
		
	final String ALT_SEPERATOR = "|";
	final boolean m_fStripTags = false;     	
    final boolean m_fUseSquareBracketsforOptional = true;

	
	// read() - buffered I/O
	final static int bufLen = 100;
	char[] buf = new char[bufLen];
	boolean endOfStream = false;
	
    GrammarTokenizer gParser = null;

	// mode types
	final int UNKNOWN = 0;	// Default if no mode keyword found
	final int VOICE = 1;
	final int DTMF = 2;		// Unsupported at this time

	int mode = UNKNOWN;

	// Used if unexpected_EOF is encountered - set to false when a ';' is found
	boolean fErrorOnEOF = false;
    
    String[] validLanguages = new String[] {"en_US"};
    String[] validEncodeFmt = new String[] {"ISO-8859-1", "US-ASCII", "UTF-8"};	// Add more here as necessary

	final String TAGFORMAT = "tag-format <semantics/1.0>;";
    GramSyntax rootRule = null;    

	SyntaxException syntaxException = new SyntaxException();
    
    // for converting between W3C tags and DCC tags
    EATToSISRTagConverter tagConv = new EATToSISRTagConverter();
    
	/**
	 * read()
	 * 
	 */
	protected void read(Reader reader) throws SyntaxException {

		this.reader = new LineNumberReader(reader, 1024);
		
		// parse the ABNF file - make sure to wrap within a try block
		try {
			disassemble();
			// Warnings alone are enough to throw. All problems are reported together through the
			// single accumulated syntaxException, which also carries a read error.
			if (syntaxException.hasErrors() || syntaxException.hasWarnings())
				throw syntaxException;
		} catch (IOException e) {	// Catch start up error
			syntaxError("ABNF.error.unexpected_EOF");
			clear();
			throw syntaxException;
		}

	} // read()
	
	// Write out the object oriented grammar
	public void write(Writer writer) {
		this.writer = new PrintWriter(writer);
		
		// add the list of tag pairs
		// add mapping of src1, src2 to target pair
		if (!doNotConvertTags && getRootRule() != null) {
			tagConv.addTags(tagList);
			// The leading '$' from getRootRule is dropped, because rule names are stored without
			// it.
			tagConv.convert(this, getRootRule().substring(1));
		}
		
		// write everything out
		print();

        // Clears the tag converter so that its state is not carried over into the next write.
        reset();
	} // write()

	public void clear() {
		m_aRules.clear();
	}

	// 'mode' is currently not writeable in the object model
	void writeHeader() {
		writer.print("#ABNF 1.0 " + getEncoding() + ";" + "\r\n");
		// The language identifier is written with '-' in place of '_', so en_US becomes en-US. All
		// header lines end with CRLF.
		writer.print("language " + getLanguage().replace('_','-') + ";" + "\r\n");
		writer.print("\r\n");
		writer.print("mode voice;\r\n");
		writer.print("root " + getRootRule() + ";" + "\r\n");
		writer.print("tag-format <semantics/1.0>;\r\n");
	}
	
	void writeFooter() {
		writer.print("\r\n");
	}

	void print() {
		writeHeader();

		int n = m_aRules.size();
		for (int i=0; i<n; i++)
			print((GrammarRule)m_aRules.get(i));

		writeFooter();
	}
	
	/**
	 * GrammarABNF.print().
	 *		Prints out a Grammar Rule with:
	 *			Initial blank line
	 *			optional 'public' keyword
	 *			'$',& rule name
	 *			'='
	 *			Rule expansion
	 *			';' .
	 *	  Also, keep track of 'margin' - the position that the rule expansion
	 *		starts.  Expansions start 1 char past the index of the '='.
	 */
	void print(GrammarRule rule) {
		
		write("\r\n");
		if (rule.m_fIsPublic)
			write("public ");
		write("$" + rule.m_sRuleName + " =");

		print(rule.m_RuleValue);

		write(";\r\n");
		// Resetting the margin lets the next rule's '=' set a new one.
		m_iMargin = 0;
	}

	/**
	 * GrammarABNF.print().
	 *		Prints out a ruleItem.
	 */
	void print(RuleItem ruleItem) {
		boolean fInsertGroupChars = false;
		boolean fInsertOptionalChars = false;

        // print left square bracket if required.
        // check to see if the ruleItem repeats 0 or 1 times.
        if (ruleItem.m_iMinRepeat==0 && ruleItem.m_iMaxRepeat==1){
            // A space separates an item from the previous output unless the item directly follows
            // an opening '[' or '('.
            if ( !isLastCharOneOf("[(") )
                write(" ");
            write("[");
            fInsertOptionalChars = true;
        }
        
		if (ruleItem.m_fSequence || ruleItem.getGroup() )
			fInsertGroupChars = true;

        // A weight of 0 means no weight and is not printed. Any other weight is written before the
        // group's '(', as in " /0.5/ (".
        if (ruleItem.m_dWeight != 0)
            write(" /"+ruleItem.m_dWeight+"/");
        
        // Print the open paren
		if (fInsertGroupChars) {
			if ( !isLastCharOneOf("[(") )
				write(" ");
			write("(");
		}

		int iRuleItemSize = ruleItem.size();
		for (int i=0; i<iRuleItemSize; i++) {
			Object obj = ruleItem.get(i);
			
			String sTemp = obj.getClass().getName();
			// Children are told apart by class name. Strings are printed as words or separators,
			// RuleItems are printed recursively, and anything else is skipped.
			if (sTemp.endsWith("String")) {
				if (obj.toString().equals(ALT_SEPERATOR)) {
					// Directly after a tag's closing '}' the separator is written without the
					// extra leading space.
					if (isLastCharOneOf("}"))
						write("\r\n|");
					else
						write("\r\n |");
				}
				else if (!obj.toString().equals("")) {
					if ( !isLastCharOneOf("[(") )
                        write(" ");
                    if (ruleItem.m_fRuleRef && ruleItem.getExternalRuleRef()) {
						write("$<" + obj.toString() + ">");
						if (ruleItem.getExternalRuleRefType() != null)
							write("~<" + ruleItem.getExternalRuleRefType() + ">");
					}
                    else if (ruleItem.m_fRuleRef)
						write("$" + obj.toString());
					else
						write(obj.toString());
				}
			}
			else if (sTemp.endsWith("RuleItem")) {
				print((RuleItem)obj);
			}
		} // for i

        // Print the close paren
        if (fInsertGroupChars)
			write(")");

        // Print right square bracket if required.
        // already checked to see if the ruleItem repeats 0 or 1 times.
        if (fInsertOptionalChars)
            write("]");
        
		
		// A 0-1 item has already been written as "[...]", so no repeat suffix follows it.
		if (fInsertOptionalChars) {
			// Do nothing - the '*' or '+' cannot be used since
            //  [(...)] has already been used.
        }
        else if (ruleItem.m_iMinRepeat!=1 || ruleItem.m_iMaxRepeat!=1) { // repeat string
			// A maximum of -1 prints as an open range. Minimum 2 with maximum -1 gives " <2->",
			// and 0-3 with probability 0.5 gives " <0-3 /0.5/>".
			write(" <" + ruleItem.m_iMinRepeat + "-");
			if (ruleItem.m_iMaxRepeat != -1)
				write(""+ruleItem.m_iMaxRepeat);
            if (ruleItem.m_dRepeatProbability != 0.0)
                write(" /"+ruleItem.m_dRepeatProbability+"/");
			write(">");
		}

		// Print the tags
		int iTagSize = ruleItem.m_TagList.size();
		for (int j=0; j<iTagSize; j++) {
			write(" ");
			writeTag(((TagItem)ruleItem.m_TagList.get(j)).getValue());
		}
	
	}
	
	// Deal with 'margin'.
	void write(String s) {
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);

			// Only the first '=' after a reset sets the margin, which is the column of the rule's
			// own '='. Later '=' characters, including any inside tag text, leave it alone. For
			// "$digit =" the '=' is reached with 7 characters since the newline, so every
			// continuation line, such as "\r\n |", gets 7 spaces and its '|' lands under the '='.
			// Tag text that contains newlines is indented the same way.
			if (c=='=' && m_iMargin == 0)
				m_iMargin = m_iCharsSinceNewLine;
			else if (m_cLastChar == '\n') {
				m_iCharsSinceNewLine = 0;
				for (int j=0; j<m_iMargin; j++) {
					writer.print(" ");
					m_cLastChar = ' ';
					m_iCharsSinceNewLine++;
				}
			}
				
			writer.print(c);
			m_iCharsSinceNewLine++;
			m_cLastChar = c;
		} // i
	}
	
	void writeTag(String sTag) {
		// Any '}' in the tag forces the "{!{ ... }!}" delimiters, because a plain '}' would close
		// a "{ ... }" tag early.
		boolean fIsSimpleTag = true;

		// Look for curly brace chars: If found use the fancy delimiters
		if (sTag.lastIndexOf("}!}") == -1) {
			if (sTag.lastIndexOf('}') != -1)
				fIsSimpleTag = false;
		}
		else
			fIsSimpleTag = false;

		if (fIsSimpleTag)
			write("{");
		else
			write("{!{");
		write(sTag);
		if (fIsSimpleTag)
			write("}");
		else
			write("}!}");
	}
	
	boolean isLastCharOneOf(String s) {
		if (s.indexOf(m_cLastChar) != -1)
			return true;
		return false;
	}
	
    String getRootRule() {
        // The root is the first public rule, otherwise the first rule. If there are no rules at
        // all, the result is null.
        String s = null;
        String[] saPublicRuleNames = getPublicRuleNames();

        if (saPublicRuleNames.length > 0)
            s = "$" + saPublicRuleNames[0];
          
        if (s==null && getRules().length>0)
            s = "$" + getRules()[0].m_sRuleName;

        return s;
    }
    
	// Create an instance of GrammarTokenizer
	void setupParser() {
		// resetSyntax makes every character ordinary, and then the listed ranges become word
		// characters. With these ranges '$', '#' and '-' belong to words, so "$name", "#ABNF" and
		// "tag-format" each arrive as one word token. The characters ( ) [ ] { } < > | / ; = * +
		// stay single-character tokens. The '!' call must come after the range that includes it,
		// otherwise '!' would stay a word character.
		gParser = new GrammarTokenizer(reader);
		gParser.resetSyntax();
		gParser.slashSlashComments(true);
		gParser.slashStarComments(true);
        gParser.wordChars('\"','\"');
        gParser.wordChars('!','\'');		// single quote strings not supported
        gParser.wordChars(',','.');
        gParser.wordChars(',','.');
        gParser.wordChars('?','Z');
        gParser.wordChars('^','z');
        gParser.wordChars(128,255);
        gParser.wordChars('0',':');
        gParser.wordChars('~','~');
        gParser.wordChars('\\','\\');		// For phonetic. 
        gParser.ordinaryChars('!','!');
	}

	// Parse an ABNF file - build an ABNF object model
	void disassemble() throws IOException {
		reader.setLineNumber(1);
		
		setupParser();
		
		processHeader();

		// The root rule is checked only after all rules have been read, because the root statement
		// may name a rule that is defined later in the file.
		processRules();
		
        // Make sure the root rule is a valid rule
        if (rootRule != null)
            checkRootRule(rootRule);
		
		// On any error the rules parsed so far are dropped, so no partial model is kept.
		if (syntaxException.hasErrors())
			clear();
	} // disassemble()

	/**
	 * processHeader() - Process statements which appear before the rule defs.
	 * 
	 * statements: 
	 *		#ABNF 1.0 encoding;
	 *		language language-identifier [fallback]; // required
	 *		mode mode-identifier [fallback-mode];	 //optional
	 *		root rule-identifier;                    //optional
	 *		tag-format <semantics/1.0>;				 //optional	-- values allowed are 'semantics/1.0' and 'semantics/1.0-literals'
	 *		meta "name" "content" {!{...}!};
	 *		meta http-equiv "name" "content" {!{...}!};
	 * 
	 * grammar:
	 *		#ABNFHeader	:	#ABNF 1.0 [string] ;								-- encoding is optional
	 *					|	language language-identifier [fallback] ;	-- fallback is optional
	 *					|	mode mode-identifier [fallback-mode] ;		-- must be 'dtmf' or 'voice' - fallback is optional
	 *					|	root rule-identifier ;						-- optional
	 *					|	tag-format <NMTOKEN> ;						-- optional
	 *					|	[meta-statement] ;							-- Ignored
	 */
	void processHeader() throws IOException {
		boolean fIsLangSpecified = false;
		boolean fIsModeSpecified = false;
		boolean fIsRootSpecified = false;
		boolean fIsTagFormatSpecified = false;
		

		// Look for the '#ABNF' keyword
		try {
			// The header must begin exactly with "#ABNF 1.0". Any failure is reported once as an
			// invalid header, and parsing resumes after the next ';'.
			if (!gParser.next("#ABNF 1.0"))
				throw new Exception();

			// Parse the optional encoding field, present unless the header ends right here.
			if (gParser.peek() != ';') {
				// Parse the space before the encoding string: Get the next token: Make sure it's a space
				getNextToken();
				// Exactly one space may separate the version from the encoding. A tab or several
				// spaces is rejected.
				if (gParser.iType != gParser.TT_WHITESPACE_TOKEN || !gParser.sValue.equals(" "))
					throw new Exception();
	
				// Grab the encoding string and validate it
				getNextToken();
				if (gParser.iType != gParser.TT_WORD_TOKEN || !isValidEncoding(gParser.sValue))
					throw new Exception();
	
				m_sEncoding = gParser.sValue;
			}
			
			getNextToken();
			if (gParser.iType != gParser.TT_CHARACTER_TOKEN || gParser.iChar != ';')
				throw new Exception();
		}		
		catch (Exception e) {
			syntaxError("ABNF.error.invalidHeader");
			nextStatement();
		}
		
		boolean fDone = false;
		// Header statements are read until a rule start appears: a '$', "public" or "private".
		// Whitespace tokens match none of the branches below and are skipped. Each keyword may
		// appear once, and meta statements are skipped.
		while (!fDone) {
			// Look for '$', 'public', rulename
			if (gParser.peek() == '$' || gParser.peek("public") || gParser.peek("private"))
				fDone = true;
			else{
				getNextToken();
				if (gParser.iType == gParser.TT_WORD_TOKEN) {
					if (gParser.sValue.equals("language")) {
						if (!fIsLangSpecified) {
							processLang();
							fIsLangSpecified = true;
						}
						else {
							syntaxError("ABNF.error.multipleLangStatements");
							nextStatement();
						}
					}
					else if (gParser.sValue.equals("mode")) {
						if (!fIsModeSpecified) {
							processMode();
							fIsModeSpecified = true;
						}
						else {
							syntaxError("ABNF.error.multipleModeStatements");
							nextStatement();
						}
					}
					else if (gParser.sValue.equals("root")) {
						if (!fIsRootSpecified) {
							processRoot();
							fIsRootSpecified = true;
						}
						else {
							syntaxError("ABNF.error.multipleRootStatements");
							nextStatement();
						}
					}
					else if (gParser.sValue.equals("tag-format")) {
						if (!fIsTagFormatSpecified) {
							processTagFormat();
							fIsTagFormatSpecified = true;
						}
						else {
							syntaxError("ABNF.error.multipleTagFormatStatements");
							nextStatement();
						}
					}
					else if (gParser.sValue.equals("meta"))	// Ignore meta statements
						nextStatement();
					else {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
					}
				}
				else if (gParser.iType == gParser.TT_CHARACTER_TOKEN) {
					syntaxError("ABNF.error.unexpectedToken");
					nextStatement();
				}
				else if (gParser.iType == gParser.TT_EOF) {
					syntaxError("ABNF.error.unexpected_EOF");
					fDone = true;
				}
			} // if
		} // while
		
		if (!fIsLangSpecified)
			syntaxError("ABNF.error.noLang");

		// If no mode statement is given, voice mode is assumed.
		if (!fIsModeSpecified)
			mode = VOICE;
	}
	
	void processLang() throws IOException {
		// Make sure first field contains "language". Grab lang id
		skipWhitespace();
		if (gParser.iType == gParser.TT_WORD_TOKEN) {
			if (isValidLang(gParser.sValue)) {
				m_sLanguage = gParser.sValue;
	
				skipWhitespace();
				if (gParser.iType != gParser.TT_CHARACTER_TOKEN || gParser.iChar != ';')
					syntaxError("ABNF.error.invalidLangStatement");
			}
			else
				syntaxError("ABNF.error.invalidLangStatement");
		}
		else
			syntaxError("ABNF.error.invalidLangStatement");
	}
	
	void processMode() throws IOException {
		// Get next parser token. Make sure it's 'voice' or 'dtmf'
		skipWhitespace();
		if (gParser.iType == gParser.TT_WORD_TOKEN) {
			if (gParser.sValue.equals("voice")) {
				mode = VOICE;
				skipWhitespace();
				if (gParser.iType != gParser.TT_CHARACTER_TOKEN || gParser.iChar != ';') {
					syntaxError("ABNF.error.expectToken.semicolon");
					nextStatement();
				}
			}
			else if (gParser.sValue.equals("dtmf")) {
				mode = DTMF;
				syntaxWarning("ABNF.warn.dtmfMode");
                //  WARN: dtmf mode (dtmf not supported).
				skipWhitespace();
				if (gParser.iType != gParser.TT_CHARACTER_TOKEN || gParser.iChar != ';') {
					syntaxError("ABNF.error.expectToken.semicolon");
					nextStatement();
				}
			}
			else {
				syntaxWarning("ABNF.error.invalidModeStatement");
				nextStatement();
			}
		}
		else {
			syntaxError("ABNF.error.invalidModeStatement");
			nextStatement();
		}
	}
	
	void processRoot() throws IOException {
		// Get next parser token, make sure it's a rule name
		skipWhitespace();
		if (gParser.iType != gParser.TT_WORD_TOKEN || !gParser.sValue.startsWith("$") || gParser.sValue.length() < 2) {
			syntaxError("ABNF.error.invalidRootRule");
			nextStatement();
		} else {
			String s = gParser.sValue.substring(1);
			if (isValidRuleName(s)) { 
         		rootRule = new GramSyntax(s, gParser.startLine, gParser.startColumn, 
									 gParser.endLine, gParser.endColumn, true);
				skipWhitespace();
				if (gParser.iType != gParser.TT_CHARACTER_TOKEN || gParser.iChar != ';') {
					syntaxError("ABNF.error.expectToken.semicolon");
					nextStatement();
				}
			} else {
				syntaxError("ABNF.error.invalidRootRule");
				nextStatement();
			}
		}
	}	
	
	void processTagFormat() throws IOException {
		skipWhitespace();

		// The name between '<' and '>' is rebuilt from word and character tokens, with whitespace
		// tokens left out. For example, "<semantics/1.0>" gives "semantics/1.0", because '/'
		// arrives as a character token.
		if (gParser.iChar == '<') { //Name without anything at beginning and tail
			StringBuffer sb = new StringBuffer();
			getNextToken();
			while (gParser.iChar != '>' && gParser.iType != gParser.TT_EOF) { //Til <NMTOKEN>
				if (gParser.iType == gParser.TT_WORD_TOKEN)
					sb.append(gParser.sValue);
				else if (gParser.iType == gParser.TT_CHARACTER_TOKEN)
					sb.append((char)gParser.iChar);
				getNextToken();
			}
			m_sTagFormat = sb.toString().trim(); // trim() eliminates the leading and trailing whitespace.			
		}
		
		skipWhitespace();
		if (gParser.iType != gParser.TT_CHARACTER_TOKEN || gParser.iChar != ';') {
			syntaxError("ABNF.error.expectToken.semicolon");
			nextStatement();
		}
	} 

	void checkRootRule(GramSyntax rootRule) {
        boolean fFound = false;
        GrammarRule rule = null;
        for (int i=0; i<m_aRules.size(); i++) {
            rule = (GrammarRule)m_aRules.get(i);
            // The root name is compared without its '$', matching how rule names are stored.
            if (rule.m_sRuleName.equals(rootRule.text)) {
                fFound = true;
				break;
			}
		}
        
		// Set the error if root rule does not match any of the other rules in the
		//	file.
        if (!fFound) {
			syntaxError("ABNF.error.invalidRootRule",rootRule.startLine, rootRule.startColumn, rootRule.endLine, rootRule.endColumn);
        }
	}
	
	/**
	 *	Check for "$NULL", "$VOID", and "$GARBAGE"
	 *  Check for '.', ';' or '-' char which CBML and the VT GUI Editor do not
	 * 		support
	 */
	boolean isValidRuleName(String sRuleName) {
		// A name is rejected if it equals $NULL, $VOID or $GARBAGE, or if it contains '.', ';' or
		// '-'.
		boolean fIsValid = true;

		if (sRuleName.equals("$NULL") ||
            sRuleName.equals("$VOID") ||
            sRuleName.equals("$GARBAGE"))
			fIsValid = false;
		else if (sRuleName.indexOf('.') != -1)
			fIsValid = false;
		else if (sRuleName.indexOf(';') != -1)
			fIsValid = false;
		else if (sRuleName.indexOf('-') != -1)
			fIsValid = false;
		
		return fIsValid;
	}

	boolean isDuplicateRuleName(String sRuleName) {
		boolean fIsDup = false;
		GrammarRule rule = null;
		for (int j=0; j<m_aRules.size(); j++) {
			rule = (GrammarRule)m_aRules.get(j);
			if (rule.m_sRuleName.equals(sRuleName)) {
				fIsDup = true;
				break;
			}
		} // j
		return fIsDup;
	}
	
	// e.g. $income=...;				// My rule comment...
	void processRules() throws IOException {
		// false = looking for a word_token
		// true = looking for a ';'
		boolean fSemicolon = false;
		// fPublic means "public" has been seen and is waiting for its "$name". fRuleName means a
		// name has been read and is waiting for its '='. fSemicolon is reset along with them on
		// error recovery.
		boolean fPublic = false;
		boolean fRuleName = false;

		while (true) {
			// poll the parser, looking for '$', 'public' 'private' or '='
			int iToken = getNextToken();

			if (iToken == gParser.TT_EOF) {
				if (fErrorOnEOF)
					syntaxError("ABNF.error.unexpected_EOF");
				break;	// break out of while loop
			}
			
			if (gParser.iType == gParser.TT_WORD_TOKEN) {
                if (gParser.sValue.equals("public")) {	// set global
					fErrorOnEOF = true;
					// Unexpected 'public'?
					if (fSemicolon || fPublic || fRuleName) {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
						fPublic = false;
						fSemicolon = false;
						fRuleName = false;
                    }
                    else {
						fPublic = true;
						fRuleName = false;
                    }
                }
                else if (gParser.sValue.equals("private")) {					
					fErrorOnEOF = true;
					// Unexpected 'private'?
					if (fSemicolon || fPublic || fRuleName) {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
						fPublic = false;
						fSemicolon = false;
						fRuleName = false;
                    }
					else
						fRuleName = false;
				}
				else if (gParser.sValue.startsWith("$")) {
					// Unexpected '$'?
					if (fRuleName || !isValidRuleName(gParser.sValue)) {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
						fPublic = false;
						fSemicolon = false;
						fRuleName = false;
					}
					else {
						fErrorOnEOF = true;
						fRuleName = true;
						// The name is stored without its '$'. A duplicate name is reported, and
						// the whole statement is skipped so the first definition is kept.
						String sTemp = new String(gParser.sValue.substring(1));
	
						// check for dup - skip the statement if a duplicate is found
						if (isDuplicateRuleName(sTemp)) {
							syntaxError("ABNF.error.duplicateRule");
							nextStatement();
							fPublic = false;
							fSemicolon = false;
							fRuleName = false;
							continue;	// while(true)
						}
						// create a new rule inside the array & mark as public/private
						GrammarRule g = new GrammarRule(sTemp, fPublic);
						m_aRules.add(g);
						fPublic = false;
						fSemicolon = false;
					}
				}
				else {
					// syntax error
					syntaxError("ABNF.error.unexpectedToken");
					nextStatement();
					fPublic = false;
					fRuleName = false;
				}
			} else if (gParser.iType == gParser.TT_CHARACTER_TOKEN) {
				switch (gParser.iChar) {
				case '=':	// Create a new ruleitem and add it to the grammar rule item
					// m_aRules must not be empty, and the last rule's value must not be set
					int iSize = m_aRules.size();
					// '=' fills in only the most recently added rule, and only if that rule has no
					// expansion yet. A second '=' for the same rule is an error.
					if (iSize>0) {
						GrammarRule g = (GrammarRule)m_aRules.get(iSize-1);
						if (g.m_RuleValue == null) {
							g.setRuleValue(processRuleExpansion());
							fRuleName = false;
						}
						else {
							syntaxError("ABNF.error.unexpectedToken");
							nextStatement();
							fRuleName = false;
						}
                        
					} 
					else {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
						fRuleName = false;
					}
					break;
				default:
					syntaxError("ABNF.error.unexpectedToken");
					nextStatement();
					fRuleName = false;
					break;
				} // switch
				fPublic = false;
			} // if
		} // while
	} //-- processRules()

	// Assumed that the rule name and '=' are already processed.
	// Use a stack for handling parentheses
	RuleItem processRuleExpansion() throws IOException {
		// m_Stack holds the RuleItems that are currently open, and the rule's top-level item sits
		// at its base. ruleParenStack records the matching '[' or '(' for each pushed child, so a
		// closing character can be checked against the bracket that opened it.
		Stack ruleParenStack = new Stack();
		RuleItem ruleItem = new RuleItem();
		m_Stack.clear();
		m_Stack.push(ruleItem);
		
		// A "/w/" weight is held here until the next item is created, which takes the weight and
		// resets it to 0. If fWeightFound is still true when ';' arrives, a weight had nothing
		// after it to apply to.
		boolean fWeightFound = false;
		double dRuleWeight = 0;

		// Seeking: A field to add to m_Stack.peek() (RuleItem, '(', or '[')
		//			A '/' for weights
		//			A '<' for '<n-m> repeat
		//			A ';' to terminate the expansion
		//			A '|' for alternatives 
		boolean fDone = false;
		while (!fDone) {
			ignoreLangIdentifier();	
			getNextToken();

			if (gParser.iType == gParser.TT_EOF) {
				// Can only happen if no ';' terminator is encountered
				if (ruleParenStack.size() != 0)
					syntaxError("ABNF.error.unexpected_EOF");
				// End of file with no brackets open is not reported here. processRules sees the
				// EOF next, and fErrorOnEOF is still set because no ';' cleared it.
				fDone = true;
			}
			else if (gParser.iType == gParser.TT_WORD_TOKEN) {
				if (gParser.sValue.startsWith("$")) {
					boolean fIsRuleRef = false;
					String rrName = gParser.sValue.substring(1);
					String rrType = null;
					
					// "$<uri>" marks an external reference. The text up to '>' becomes the name,
					// and an optional "~<type>" after it becomes the reference type.
					if (gParser.peek() == '<') {
						getNextToken(); // consume the '<'
						String sVal = gParser.readThru(">");
						// The last character returned by readThru is dropped, so the closing '>'
						// is not kept in the name.
						rrName = sVal.substring(0, sVal.length()-1);
						fIsRuleRef = true;
						
						if (gParser.peek() == '~') {
							gParser.readThru("<");
							sVal = gParser.readThru(">");
							rrType = sVal.substring(0, sVal.length()-1);
						}
					}
					
					RuleItem rItem = new RuleItem(dRuleWeight);
					rItem.add(rrName);
					rItem.setRuleRef(true);
					rItem.setExternalRuleRef(fIsRuleRef);
					if (rrType != null)
						rItem.setExternalRuleRefType(rrType);
					
					((RuleItem)m_Stack.peek()).add(rItem);
					dRuleWeight = 0;
					fWeightFound = false;
                }
				else {
					RuleItem rItem = new RuleItem(dRuleWeight);
					rItem.add(gParser.sValue);
					((RuleItem)m_Stack.peek()).add(rItem);
					dRuleWeight = 0;
					fWeightFound = false;
				}			
			}
			else if (gParser.iType == gParser.TT_CHARACTER_TOKEN) {
				switch (gParser.iChar) {
				case '[':	// Create a new optional rule item and add to m_Stack.peek(). Push child rule item.
					RuleItem riSB = new RuleItem(dRuleWeight);
					riSB.setMinRepeat(0);
					riSB.setMaxRepeat(1);
					((RuleItem) m_Stack.peek()).add(riSB);
					m_Stack.push(riSB);
					dRuleWeight = 0;
					fWeightFound = false;
					ruleParenStack.push(new Character((char)gParser.iChar));
					break;
				case '(':	// Create a new rule item and add to m_Stack.peek(). Push child rule item.
					RuleItem ri = new RuleItem(dRuleWeight);
					((RuleItem)m_Stack.peek()).add(ri);
					m_Stack.push(ri);
					dRuleWeight = 0;
					fWeightFound = false;
					ruleParenStack.push(new Character((char)gParser.iChar));
					break;
				case '<':	// Set repeats for last item added in RuleItem
					// A repeat applies to the last child of the open item. An item that already
					// repeats is rejected, so "[a] <2>" is an error because the brackets have
					// already set it to 0-1.
					RuleItem rItem = (RuleItem)m_Stack.peek();
					if (rItem.size() == 0) {
						syntaxError("ABNF.error.unexpectedToken");
						gParser.skipThruFirstOneOf(";>");
						break;
					}
					rItem = (RuleItem)rItem.getLast();

					if (rItem.getMinRepeat()!=1 || rItem.getMaxRepeat()!=1) {
						syntaxError("ABNF.error.unexpectedToken");
						gParser.skipThruFirstOneOf(";>");
					}
					else {
						processRepeats(rItem);
					}

					break;
					
				case '*':
					syntaxError("ABNF.error.unexpectedToken");
					nextStatement();
					fDone = true;
					break;
				
				case '+':
					syntaxError("ABNF.error.unexpectedToken");
					nextStatement();
					fDone = true;
					break;

				case '=':
					syntaxError("ABNF.error.unexpectedToken");
					nextStatement();
					fDone = true;
					break;

				case ';':	// Done with this rule
					fErrorOnEOF = false;
					// The rule is reported as an error if it ends after nothing or after '|',
					// after a weight that was never used, or with brackets still open. The
					// expansion is returned either way.
					if (isEmptySeq() || fWeightFound || ruleParenStack.size()!=0)
						syntaxError("ABNF.error.unexpectedToken");
					fDone = true;
					break;
					
				case ']':	// An RIGHT SQUARE BRACKET token - found a close bracket
							// Pop off m_Stack and ruleParenStack. 
							//	Do the following checks:
							//		Parser must have open bracket on m_Stack
							//		ruleParenStack must be > 0
							//		Base of ruleParenStack must be open bracket
					if (!isEmptySeq()) {
						m_Stack.pop();
						if (ruleParenStack.size() > 0) {
							if (((Character)ruleParenStack.pop()).charValue() != '[') {
								syntaxError("ABNF.error.unmatchedToken");
								nextStatement();
								fDone = true;
							}
						}
						else {
							syntaxError("ABNF.error.unexpectedToken");
							nextStatement();
							fDone = true;
						}
					}
					else {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
						fDone = true;
					}
					
					break;
				case ')':	// An RIGHT PARENTHESIS token - found a close paren
							// Pop off m_Stack and ruleParenStack. 
							//	Do the following checks:
							//		Parser must have open paren on m_Stack
							//		ruleParenStack must be > 0
							//		Base of ruleParenStack must be a '(' char
					if (!isEmptySeq()) {
						m_Stack.pop();
						if (ruleParenStack.size() > 0) {
							if (((Character)ruleParenStack.pop()).charValue() != '(') {
								syntaxError("ABNF.error.unmatchedToken");
								nextStatement();
								fDone = true;
							}
						}
						else {
							syntaxError("ABNF.error.unexpectedToken");
							nextStatement();
							fDone = true;
						}
					}
					else {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
						fDone = true;
					}
					
					break;
				case '|': // Set rule item to be a sequence.  Add an ALT_SEPERATOR field on m_parent stack.
					// create a new RuleItem, set ALT_SEPERATOR, and add as child to last node
					if (!isEmptySeq()) {
						// An alternative is stored as a child RuleItem holding only "|". The
						// enclosing item is marked as a sequence, so it is printed inside
						// parentheses.
						RuleItem rItem2 = (RuleItem)m_Stack.peek();
						rItem2.setSequence(true);
						RuleItem riAlt = new RuleItem();
						riAlt.add(ALT_SEPERATOR);
						rItem2.add(riAlt);
					}
					else {
						syntaxError("ABNF.error.unexpectedToken");
						nextStatement();
						fDone = true;
					}
					break;
				case '/':	// Update dRuleWeight
							// Read the weight value up to the closing '/'
					boolean fWeightValid = false;
					dRuleWeight = 0;

					boolean fContinueParsing = true;
					while (fContinueParsing) {
						getNextToken();
						if (gParser.iType == gParser.TT_EOF) {
							fContinueParsing = false;
							fDone = true;
							syntaxError("ABNF.error.unexpected_EOF");
						}
						else if (gParser.iType == gParser.TT_CHARACTER_TOKEN) {
							if (gParser.iChar == '/') {
								fContinueParsing = false;
								if (!fWeightValid)
									syntaxError("ABNF.error.invalidWeight");
							}
							else {
								syntaxError("ABNF.error.unexpectedToken");
								fContinueParsing = false;
							}
						}
						else if (gParser.iType == gParser.TT_WORD_TOKEN) {
							Double d = null;
							try {
								d = new Double(gParser.sValue);
								dRuleWeight = d.doubleValue();
								fWeightFound = true;
								fWeightValid = true;
							} catch (NumberFormatException nfe) {
								// Put error message on error stack
								syntaxError("ABNF.error.invalidWeight");
								// Keep parsing until next '/' or ';' found
								gParser.skipThruFirstOneOf("/;");
								fContinueParsing = false;
							}
						}
						// Other tokens (whitespace) are skipped until the ending
						//	'/' delimiter is found.
					} // while(fContinueParsing) 
					
					break;
				case '}':
				case '>':
					// Unmatched escaped characters
					syntaxError("ABNF.error.unmatchedToken");
					nextStatement();
					fDone = true;
					break;
				case '{':
					// Create a new tag item add it to the list of tag items. 
					//	Peek at the current field in the parser to make sure
					//	it is of type RuleItem
					if (((RuleItem)m_Stack.peek()).size()==0) {
						// Insert the 'NULL' keyword
						RuleItem riNull = new RuleItem(dRuleWeight);
						// A tag placed before any token, as in "$r = {x};", is attached to an
						// inserted NULL rule reference, because a tag always needs a last child to
						// hang on.
						riNull.add("NULL");
						riNull.setRuleRef(true);
						((RuleItem)m_Stack.peek()).add(riNull);
						dRuleWeight = 0;
						fWeightFound = false;
					}
					RuleItem riTmp = (RuleItem)m_Stack.peek();
					riTmp = (RuleItem)riTmp.getLast();
					TagItem tItem = new TagItem();
					tItem.setSISRValue(getTag());
					riTmp.addTag(tItem);
					break;
				}
			} // if (parser.type==...)
		} // while()
	
		m_Stack.clear();
		return ruleItem;
	}


	// Peek the m_Stack for an empty sequence
	boolean isEmptySeq() {
		// True when no item is open, when the open item has no children, or when its last child
		// ends in the "|" separator. Callers use this to reject ')', ']', '|' and ';' that follow
		// nothing.
		boolean fIsEmpty = false;
		if (m_Stack.size() > 0) {
			RuleItem peekRuleItem = (RuleItem) m_Stack.peek();
			if (peekRuleItem.size() > 0) {
				RuleItem ri = (RuleItem)peekRuleItem.getLast();
				if (ri.size() > 0) {
					Object peekObj = ri.getLast();
					if (peekObj.getClass().getName().endsWith("String")) {
						if (peekObj.toString().equals(ALT_SEPERATOR))
							fIsEmpty = true;
					}
				}
			}
			else
				fIsEmpty = true;
		}
		else
			fIsEmpty = true;
		
		return fIsEmpty;
	}

	// Assume '<' has been consumed
	// e.g. <1-2>....
	void processRepeats(RuleItem rItem) throws IOException {
		int iRepeatBegin = rItem.m_iMinRepeat;
		int iRepeatEnd = rItem.m_iMaxRepeat;
		double dRepeatWeight = rItem.m_dRepeatProbability;
		
		// '-' is a word character, so "0-3" would otherwise come back as one word. Making it
		// ordinary splits the text into 0, '-' and 3.
		gParser.ordinaryChars('-','-');

		try {
			skipWhitespace();

			Integer i = null;
			Double d = null;

			try {
				i = new Integer(gParser.sValue);
				iRepeatBegin = i.intValue();
				iRepeatEnd = i.intValue();
			} catch (NumberFormatException nfe) {
				throw new Exception();
			}

			getNextToken();
			if (gParser.iChar=='-') {
				iRepeatEnd = -1;
				// The dash has been consumed, so '-' goes back to being a word character before
				// the upper bound is read. If no number follows, the upper bound stays -1, meaning
				// unbounded, as in "<1->".
				gParser.wordChars('-','-');
				getNextToken();
				if (gParser.iType==gParser.TT_WORD_TOKEN) {
					try {
						i = new Integer(gParser.sValue);
						iRepeatEnd = i.intValue();
					} catch (NumberFormatException nfe) {
						throw new Exception();
					}
					getNextToken();
				}
				if (gParser.iChar=='>') {
					// end of the repeat
				}
				else if (gParser.iType==gParser.TT_WHITESPACE_TOKEN) {
					// A repeat probability is only accepted after whitespace and must lie within
					// 0.0 to 1.0. "<0-3 /0.5/>" is accepted, while "<0-3/0.5/>" and "<0-3 /1.5/>"
					// are both reported as invalid repeats.
					getNextToken();
					if (gParser.iChar=='/') {
						skipWhitespace();

						try {
							d = new Double(gParser.sValue);
							dRepeatWeight = d.doubleValue();
							if (dRepeatWeight<0.0 || dRepeatWeight>1.0) {
								throw new Exception();
							}
						} catch (NumberFormatException nfe) {
							throw new Exception();
						}
						skipWhitespace();
						if (gParser.iChar!='/') {
							throw new Exception();
						}
						int a = gParser.endLine;
						int b = gParser.endColumn;
						skipWhitespace();
					}
				}
				else {
					throw new Exception();
				}
			} // if '-'
			if (gParser.iChar!='>') {
				throw new Exception();
			}

			// Values are copied into rItem only once the closing '>' has been seen, so a rejected
			// repeat leaves the item's existing 1-1 repeat and probability unchanged.
			rItem.m_iMinRepeat = iRepeatBegin;
			rItem.m_iMaxRepeat = iRepeatEnd;
			rItem.m_dRepeatProbability = dRepeatWeight;
		} // try
		catch (Exception e) {
			syntaxError("ABNF.error.invalidRepeat");
			gParser.skipThruFirstOneOf(">;");
		}
		gParser.wordChars('-','-');
	}
	
	// Assume '{' has been consumed
	//
	// {...} or {!{...}!} is valid
	String getTag() throws IOException {
		StringBuffer sb = new StringBuffer();

		// fNonLiteralTag - true when the tag starts with {, false when it starts with {!{
		boolean fNonLiteralTag = true; 

		// Used to get the tags's end seq: '}' or '}!}'
		boolean fDone = false;
		
		int iStartLine, iStartColumn, iEndLine, iEndColumn;

		// start tag	
		iStartLine = gParser.curLine;
		iStartColumn = gParser.curColumn;
	
        // Check for the {!{ escape 
        if (gParser.next("!{")) {
			// In "{!{ ... }!}" form, a '}' that is not followed by "!}" is kept as part of the tag
			// text. In "{ ... }" form, the first '}' ends the tag.
			fNonLiteralTag = false;
		}
		
		char c;
		
		while (!fDone) {
			// end tag
			iEndLine = gParser.curLine;
			iEndColumn = gParser.curColumn;

			// Tag text is read character by character rather than as tokens, so whitespace,
			// comment markers and word boundaries inside the tag are kept verbatim.
			int iNext = gParser.next();
			if (iNext == -1) {
				syntaxError("ABNF.error.unexpected_EOF", iStartLine, iStartColumn, iEndLine, iEndColumn);
				break;
			}
			c = (char)iNext;
			if (c == '}') {
				if (fNonLiteralTag)
					fDone = true;
				else {
					// Check for '!}' - if so, mark done. Else, add '}' char to buffer
					if (gParser.next("!}"))
						fDone = true;
					else
						sb.append('}');
				}
			}
			else
				sb.append(c);
		} // while

		return sb.toString();
	}
	
	// including the implicit considerations
	private void syntaxError(String msg, int startLine, int startColumn, int endLine, int endColumn) {
        syntaxException.addError(msg, startLine, startColumn, endLine, endColumn);
	}
    
	private void syntaxError(String msg) {
        // The error is placed at the span of the current token.
        syntaxError(msg, gParser.startLine, gParser.startColumn, gParser.endLine, gParser.endColumn);
	}
    
	// including the implicit considerations
	private void syntaxWarning(String msg, int startLine, int startColumn, int endLine, int endColumn) {
        syntaxException.addWarning(msg, startLine, startColumn, endLine, endColumn);
	}

	private void syntaxWarning(String msg) {
        syntaxWarning(msg, gParser.startLine, gParser.startColumn, gParser.endLine, gParser.endColumn);
	}

	void skipWhitespace() throws IOException {
		getNextToken();
		// At most one whitespace token is skipped before the next token is taken.
		if (gParser.iType == gParser.TT_WHITESPACE_TOKEN)
			getNextToken();
	}

    void nextStatement() throws IOException {
        // A statement that cannot be parsed is skipped through its ';'. That ends the statement,
        // so it no longer counts as an unterminated rule at EOF.
        gParser.readThru(";");
        fErrorOnEOF = false;
    }
    
	// Validation is disabled: every entry is accepted
	boolean isValidEncoding(String sEncoding) {
		String s = null;
		boolean fValid = false;
		
		for (int i=0; i<validEncodeFmt.length; i++) {
			s = validEncodeFmt[i];
			if (sEncoding.equals(s)) {
				fValid = true;
				break;
			}
		}
		return true;
	}
	
	// Validation is disabled: every entry is accepted
	boolean isValidLang(String sLanguage) {
		String s = null;
		boolean fValid = false;
		
		for (int i=0; i<validLanguages.length; i++) {
			s = validLanguages[i];
			if (sLanguage.equals(s)) {
				fValid = true;
				break;
			}
		}
		return true;
	}

	int getNextToken() throws IOException {
		return(gParser.nextToken());
	}
	
	// Examine the first char in the Grammar Tokenizer.
	//	Process as follows:
	//		1.	If not a '!', return
	//		2.	Read the matching seq, a '!' char followed by one alpha-numeric
	//			sequence of chars
	void ignoreLangIdentifier() throws IOException {
		// A "!xx" language suffix on a token is skipped up to ';', '{', '<', whitespace or EOF,
		// and a warning is recorded that covers the skipped text.
		if (gParser.peek() == '!') {
			int a = gParser.curLine;
			int b = gParser.curColumn;
			int c = gParser.curLine;
			int d = gParser.curColumn;
			
			boolean fDone = false;
			while (!fDone) {
				int e = gParser.peek();
				if (e==';' ||
					e=='{' ||
					e=='<' ||
					gParser.isWhitespace((char)e) ||
					e==-1) {
					fDone=true;
				}
				else
					gParser.next();
			}
			syntaxWarning("ABNF.warn.langIdIgnored", a,b, gParser.curLine, gParser.curColumn);
		}
	} // ignoreLangIdentifier()

	// Examine a grammar file for the encoding field found on the #ABNF header.
	// return - encoding, or null if the header has no encoding field
	public String getEncoding(String sUri) throws Exception {
		String sEncoding = null;
		LineNumberReader fileReader = null;
		
		try {
			// This reads only the header line of the file, not the whole grammar. It returns the
			// encoding word, or null when "#ABNF 1.0" is followed directly by ';'.
			reader = fileReader = new LineNumberReader(new FileReader(new File(sUri)));
		    reader.setLineNumber(1);

			setupParser();

			// Look for the '#ABNF' keyword
			if (!gParser.next("#ABNF 1.0"))
				throw new Exception();

			// The encoding field is present unless the header ends right here.
			if (gParser.peek() != ';') {
				// Parse the space before the encoding string: Get the next token: Make sure it's a space
				getNextToken();
				if (gParser.iType != gParser.TT_WHITESPACE_TOKEN || !gParser.sValue.equals(" "))
					throw new Exception();
	
				// Grab the encoding string and validate it
				getNextToken();
				if (gParser.iType != gParser.TT_WORD_TOKEN || !isValidEncoding(gParser.sValue))
					throw new Exception();

				return gParser.sValue;
			}

			// No encoding found - check for a syntax error and return null.
			if (syntaxException.hasErrors() || syntaxException.hasWarnings())
				throw syntaxException;
		} finally {
			if (fileReader != null)
				fileReader.close();
		}	

		return null;
	} // getEncoding()
	
    public void reset() {
        tagConv.reset();
    }
}
