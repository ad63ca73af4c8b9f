/*
 * Converts between JSGF grammar text and the inherited rule list. read tokenizes the text and
 * builds GrammarRule objects whose values are trees of RuleItem, and write prints that list back
 * out as JSGF. Parsing runs through disassemble, which hands the shared reader to small
 * sub-parsers for the encoding, grammar name, rule name, rule expansion, reference and tag. Each
 * sub-parser makes its own StreamTokenizer through setupParser, so it picks up wherever the reader
 * stands. Output goes through write(String), which tracks the last character and the column so
 * that continuation lines line up under each rule's '=' sign.
 */
package com.ibm.voicetools.grammar.converter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Stack;

public class GrammarJSGF extends VTGrammar {
    /**
     * Holds the open RuleItem groups while one expansion is parsed: the expansion root sits at the
     * bottom, '(' and '[' push, and ')' and ']' pop.
     */
    Stack m_Stack = new Stack();

    /**
     * Set by a "public" word and read by processRuleName for the next rule; it is cleared after
     * each rule name and each '='.
     */
    boolean m_fIsPublic = false;

    String m_sGrammarName = null;

    /**
     * Filled from the "#JSGF" header by processEncoding; it stays null when the header carries
     * nothing after "V1.0".
     */
    String m_sEncoding = null;

    /**
     * Stored as a leaf string in the rule tree to mark an alternative; print matches on this exact
     * string.
     */
    final String ALT_SEPERATOR = "|";

    final boolean m_fStripTags = false;

    /**
     * Column of the current rule's '=' sign, used to indent every line that follows inside the
     * rule; 0 means the '=' has not been seen yet.
     */
    int m_iMargin = 0;

    /**
     * Characters written since the last '\n', counting any indentation that write itself added.
     */
    int m_iCharsSinceNewLine = 0;

    /**
     * Last character sent to writer; print uses it to decide on spaces and line breaks.
     */
    char m_cLastChar = '\0';

    /**
     * Shared by disassemble and every sub-parser, so each of them continues from where the
     * previous one stopped reading.
     */
    BufferedReader reader;

    PrintWriter writer;

    public GrammarJSGF() {
        super();
    }

    public void read(Reader aReader) {
        // An IOException stops parsing early; rules already added to m_aRules stay there.
        reader = new BufferedReader(aReader, 1024);
        try {
            disassemble();
        } catch (IOException e) {
        }
    }

    public void write(Writer aWriter) {
        // The writer must be set before print runs, because every write call goes through it.
        writer = new PrintWriter(aWriter);
        print();
    }

    public void clear() {
    }

    void writeHeader() {
        // With a null encoding, both the encoding and its trailing space are left out, giving
        // "#JSGF V1.0 " followed by the language and ';'.
        writer.print("#JSGF V1.0 " + (getEncoding() != null ? getEncoding() + " " : "") + getLanguage() + ";"
                + "\r\n");
        writer.print("\r\n");
        writer.print("grammar " + getGrammarName() + ";" + "\r\n");
        writer.print("\r\n");
    }

    String getGrammarName() {
        return m_sGrammarName;
    }

    void writeFooter() {
        writer.print("\r\n");
    }

    void print() {
        GrammarRule theRule;

        writeHeader();
        // Rules are printed in the order disassemble added them.
        int iRuleCount = m_aRules.size();
        for (int i = 0; i < iRuleCount; i++) {
            theRule = (GrammarRule) m_aRules.get(i);
            print(theRule);
        }

        writeFooter();
    }

    void print(GrammarRule theRule) {
        write("\r\n");
        if (theRule.m_fIsPublic) {
            write("public ");
        }

        write("<" + theRule.m_sRuleName + "> =");

        print(theRule.m_RuleValue);

        write(";\r\n");

        // The reset comes after ";\r\n", so the next rule's own '=' sets a new margin. Its leading
        // "\r\n" is therefore written without any indentation.
        m_iMargin = 0; // reset margin for new rule
    }

    /**
     * Recursively prints one node in this order: an optional '[', the weight, a '(' for sequences,
     * then the children, the closers, the repeat marker and the tags. Spaces go before an item
     * unless it directly follows '[' or '('.
     */
    void print(RuleItem ruleItem) {
        boolean fSequence = false;
        boolean fOptional = false;
        RuleItem childItem;
        Object theObject;
        String sObjectType;
        int i;

        // A range of 0..1 is written as square brackets, so no repeat marker follows the closing
        // ']'.
        if (ruleItem.m_iMinRepeat == 0 && ruleItem.m_iMaxRepeat == 1) {
            if (!isLastCharOneOf("[(")) {
                write(" ");
            }

            write("[");

            fOptional = true;
        }

        if (ruleItem.m_fSequence) {
            fSequence = true;
        }

        //write weight
        if (ruleItem.m_dWeight != 0) {
            // A weight of 2.0 prints as " /2.0/" and goes before any '(', so it weighs the whole
            // group.
            write(" /" + ruleItem.m_dWeight + "/");
        }

        //write parentheses
        if (fSequence) {
            if (!isLastCharOneOf("[(")) {
                write(" ");
            }

            write("(");
        }

        int iItemCount = ruleItem.size();
        for (i = 0; i < iItemCount; i++) {
            theObject = ruleItem.get(i);
            // Only objects whose class is exactly RuleItem are printed as children; strings are
            // leaf words, and anything else is not written.
            sObjectType = theObject.getClass().getName();

            if (sObjectType.equals("java.lang.String")) {
                // After a tag's '}', an alternative starts a new line, which write indents to the
                // '=' column; otherwise it stays on the same line as " |".
                if (theObject.toString().equals(ALT_SEPERATOR)) {
                    if (isLastCharOneOf("}")) {
                        write("\r\n|");
                    } else {
                        write(" |");
                    }
                    continue;
                }
                if (theObject.toString().equals("")) {
                    continue;
                }

                //write a space if there isn't one before the next item
                if (!isLastCharOneOf("[(")) {
                    write(" ");
                }

                //add brackets if this item is a rule reference
                if (ruleItem.m_fRuleRef) {
                    // The rule-reference flag belongs to the node, so every string in a reference
                    // node is wrapped in angle brackets.
                    write("<" + theObject.toString() + ">");
                } else {
                    write(theObject.toString());
                }

            } else {

                if (sObjectType.equals(RuleItem.class.getName())) {
                    childItem = (RuleItem) theObject;
                    print(childItem);

                }
            }
        }

        //close parentheses
        if (fSequence) {
            write(")");
        }

        //close bracket
        if (fOptional) {
            write("]");
        } else {
            // A max of -1 means unbounded: 0..-1 prints "*" and 1..-1 prints "+". Any other range
            // gets no marker.
            if ((ruleItem.m_iMinRepeat == 1 && ruleItem.m_iMaxRepeat == 1)
                    || (ruleItem.m_iMinRepeat == 0 && ruleItem.m_iMaxRepeat == 1)) {
                // no repeat marker needed
            } else if (ruleItem.m_iMinRepeat == 0 && ruleItem.m_iMaxRepeat == -1) {
                write("*");
            } else if (ruleItem.m_iMinRepeat == 1 && ruleItem.m_iMaxRepeat == -1) {
                write("+");
            }
        }

        //write tags
        int iTagCount = ruleItem.m_TagList.size();
        // Each tag is written in its own braces after the node, with its text escaped by writeTag.
        for (i = 0; i < iTagCount; i++) {
            write(" {");
            writeTag(ruleItem.m_TagList.get(i).toString());
            write("}");
        }

    }

    /**
     * Sends text one character at a time so it can track the column and indent after line breaks.
     * For example, in "<greeting> =" the '=' is the 12th character on its line, so the margin
     * becomes 11. A later "\r\n|" is then written as 11 spaces followed by '|', which puts the '|'
     * under the '='.
     */
    void write(String sText) {
        char chNextChar;
        int i;

        for (int iChars = 0; iChars < sText.length(); iChars++) {
            chNextChar = sText.charAt(iChars);

            // Only the first '=' after a reset sets the margin, so '=' characters later in the
            // rule or inside tags do not move it.
            if (chNextChar == '=' && m_iMargin == 0) {
                m_iMargin = m_iCharsSinceNewLine;

            } else if (m_cLastChar == '\n') {

                // Indentation is added just before the first character after '\n', not at the '\n'
                // itself, so nothing is indented when output ends after a line break.
                m_iCharsSinceNewLine = 0;

                for (i = 0; i < m_iMargin; i++) {
                    writer.print(" ");
                    m_cLastChar = ' ';
                    m_iCharsSinceNewLine++;
                }
            }

            writer.print(chNextChar);
            m_iCharsSinceNewLine++;
            m_cLastChar = chNextChar;
        }
    }

    /**
     * Puts a backslash before each backslash and each '}' so the tag cannot end early; for
     * example, a}b\c becomes a\}b\\c.
     */
    void writeTag(String sTag) {
        //add escape characters where needed
        StringBuffer sBuffer = new StringBuffer();
        char aCharacter;
        int iLen = sTag.length();

        for (int iChars = 0; iChars < iLen; iChars++) {
            aCharacter = sTag.charAt(iChars);

            if (aCharacter == '\\' || aCharacter == '}') {
                sBuffer.append("\\");
            }
            sBuffer.append(aCharacter);
        }

        write(sBuffer.toString());
    }

    boolean isLastCharOneOf(String charList) {
        // m_cLastChar starts as '\0', which is in neither list that print passes, so the first
        // item is always preceded by a space.
        if (charList.indexOf(m_cLastChar) != -1)
            return true;
        return false;
    }

    /**
     * Top-level loop. Header words, "public" and "grammar" are handed to sub-parsers, and '<' and
     * '=' start a rule name and a rule expansion. Because processRuleExpansion uses up everything
     * through the ';', any '<' seen here begins a new rule definition and not a reference.
     */
    void disassemble() throws IOException {
        GrammarRule theRule;

        StreamTokenizer strmIn = new StreamTokenizer(reader);
        setupParser(strmIn);

        while (strmIn.nextToken() != strmIn.TT_EOF) {
            switch (strmIn.ttype) {
                case StreamTokenizer.TT_EOL:
                    break;
                case StreamTokenizer.TT_WORD:
                    if (strmIn.sval.equals("#JSGF")) {
                        m_sEncoding = processEncoding();
                    } else if (strmIn.sval.equals("public")) {
                        // The flag waits for the next '<', where processRuleName applies it to the
                        // rule.
                        m_fIsPublic = true;
                    } else if (strmIn.sval.equals("grammar")) {
                        m_sGrammarName = processGrammarName();
                    } else if (strmIn.sval.equals("import")) {
                        // Import statements are skipped up to their ';'.
                        while (strmIn.nextToken() != StreamTokenizer.TT_EOF
                                && strmIn.ttype != ';') {
                        }
                    }
                    break;

                case '<':
                    // The rule is added even before its value is known; the following '=' attaches
                    // the expansion to the last rule in the list.
                    theRule = processRuleName();
                    m_aRules.add(theRule);
                    m_fIsPublic = false;
                    break;

                case '=':

                    // With no rule defined yet, the expansion is not parsed here; its tokens are
                    // left to this loop, which skips them.
                    int iSize = m_aRules.size();

                    if (iSize > 0) {
                        GrammarRule tempRule = (GrammarRule) m_aRules
                                .get(iSize - 1);
                        tempRule.setRuleValue(processRuleExpansion());
                    }

                    m_fIsPublic = false;

                    break;
                case ';':
                    break;
            }
        }

    }

    /**
     * Reads at most two word tokens after "#JSGF" and joins them with no space. For example,
     * "#JSGF V1.0 ISO8859-1 en;" gives "V1.0ISO8859-1"; the locale word and the ';' are left for
     * disassemble, which skips them.
     */
    private String processEncoding() throws IOException {

        StringBuffer sbEncoding = new StringBuffer();
        String sEncoding = null;
        StreamTokenizer streamIn = new StreamTokenizer(reader);
        setupParser(streamIn);

        // Setting the counter to 4 ends the loop at once, and the ';' it met is used up here.
        for (int iTokenCount = 0; iTokenCount < 2; iTokenCount++) {
            streamIn.nextToken();
            if (streamIn.ttype == StreamTokenizer.TT_EOF
                    || streamIn.ttype == ';') {
                iTokenCount = 4; // stop further processing
            } else {
                if (streamIn.ttype == streamIn.TT_WORD)
                    sbEncoding.append(streamIn.sval);

            }
        }

        sEncoding = sbEncoding.toString();
        // get substring after the "V1.0" version marker
        sEncoding = sEncoding.substring(sEncoding.indexOf("V1.0") + 4);
        // Everything after "V1.0" is kept. An empty or one-character remainder, as in "#JSGF
        // V1.0;", gives a null encoding.
        if (sEncoding.length() <= 1) {
            sEncoding = null;
        } else {
            sEncoding.trim();
            String sEncodingLower = sEncoding.toLowerCase();
            // Add "-" if ISO or UTF is first part of the encoding
            // iso8859-1 -> iso-8859-1
            if (sEncodingLower.indexOf("-") != 3) {
                // A dash is inserted only after a leading "iso" or "utf", and the result is then
                // lowercase. For example, "ISO8859-1" becomes "iso-8859-1". "UTF-8" already has
                // its dash at index 3, so it keeps its case.
                if (sEncodingLower.indexOf("iso") == 0
                        || sEncodingLower.indexOf("utf") == 0) {
                    sEncoding = sEncodingLower.replaceFirst(sEncodingLower
                            .substring(0, 3), sEncodingLower.substring(0, 3)
                            + "-");
                }
            }
        }
        return sEncoding;

    }

    /**
     * gets the name of the grammar
     * 
     * @return a grammar name
     */
    String processGrammarName() throws IOException {
        // Joins every word up to ';' with no separator. Since '.' is a word character,
        // "sample.menu" arrives as one word.
        StringBuffer sbGrammarName = new StringBuffer();
        String sGrammarName = null;
        StreamTokenizer streamIn = new StreamTokenizer(reader);
        setupParser(streamIn);

        boolean fDoneProcessing = false;
        while (!fDoneProcessing) {
            streamIn.nextToken();
            if (streamIn.ttype == StreamTokenizer.TT_EOF
                    || streamIn.ttype == ';') {
                fDoneProcessing = true;
            } else {
                if (streamIn.ttype == streamIn.TT_WORD)
                    sbGrammarName.append(streamIn.sval);

            }
        }
        sGrammarName = sbGrammarName.toString();
        return sGrammarName;
    }

    /**
     * Reads words up to '>'. The rule takes the public flag as it stood when '<' was read, and
     * public rule names are also listed in m_asPublicRules. It returns null when no word comes
     * before '>'.
     */
    GrammarRule processRuleName() throws IOException {
        StreamTokenizer streamIn;
        GrammarRule theRule = null;

        streamIn = new StreamTokenizer(reader);
        setupParser(streamIn);

        boolean fDoneProcessing = false;
        while (!fDoneProcessing) {
            streamIn.nextToken();

            if (streamIn.ttype == streamIn.TT_EOF
                    || streamIn.ttype == '>') {
                fDoneProcessing = true;
            } else {
                if (streamIn.ttype == streamIn.TT_WORD) {
                    theRule = new GrammarRule(streamIn.sval, m_fIsPublic);
                    if (m_fIsPublic) {
                        m_asPublicRules.add(streamIn.sval);
                    }
                }
            }
        }
        return theRule;
    }

    /**
     * Builds the tree for one rule value, up to ';' or end of input. A weight read between slashes
     * is held in dWeight until the next node is created; that node takes the weight and dWeight
     * goes back to 0.
     */
    RuleItem processRuleExpansion() throws IOException {
        StringBuffer sbRule = new StringBuffer();
        RuleItem mainRule = new RuleItem();
        RuleItem theRuleItem;
        String sReference;
        double dWeight = 0.0;

        // The stack is reset so groups left open by an earlier rule cannot receive nodes. Every
        // node added to a stack entry is itself a RuleItem, which the getLast and getFirst casts
        // below depend on.
        m_Stack.clear();
        m_Stack.push(mainRule);

        StreamTokenizer streamIn = new StreamTokenizer(reader);
        setupParser(streamIn);

        boolean fDoneProcessing = false;
        while (!fDoneProcessing) {
            streamIn.nextToken();
            if (streamIn.ttype == streamIn.TT_EOF
                    || streamIn.ttype == ';') {
                fDoneProcessing = true;
            } else {
                // setupParser treats '"' as a word character, so a quoted phrase arrives split at
                // spaces: '"hello' then 'there"'. Words are joined with spaces in sbRule until one
                // ends in a quote, and the whole phrase then becomes a single leaf.
                if (streamIn.ttype == streamIn.TT_WORD) {
                    if (sbRule.length() > 0) {
                        sbRule.append(' ').append(streamIn.sval);
                    } else if (streamIn.sval.startsWith("\"")) {
                        sbRule.append(streamIn.sval);
                        // A lone '"' is followed by raw token reads up to the next '"' word. Those
                        // tokens are appended with no spaces, and ordinary characters are added as
                        // themselves.
                        if (sbRule.length() == 1) {
                            streamIn.nextToken();
                            if (streamIn.sval != null) {
                                sbRule.append(streamIn.sval);
                            } else
                                sbRule.append((char) streamIn.ttype);

                            while (true) {
                                streamIn.nextToken();
                                if (streamIn.ttype == StreamTokenizer.TT_EOF) {
                                    break;
                                }
                                if (streamIn.sval != null) {
                                    sbRule.append(streamIn.sval);
                                    if (streamIn.sval.equals("\""))
                                        break;
                                } else
                                    sbRule.append((char) streamIn.ttype);
                            }
                        }
                    }
                    // Still inside an unclosed quote; wait for the next word before creating a
                    // node.
                    if (sbRule.length() > 0) {
                        if (sbRule.toString().endsWith("\"")) {

                            theRuleItem = new RuleItem(dWeight);

                            theRuleItem.add(sbRule.toString());
                            ((RuleItem) m_Stack.peek()).add(theRuleItem);
                            dWeight = 0.0;

                            sbRule.delete(0, sbRule.length());
                        }

                        continue;

                    }

                    // Each unquoted word becomes its own leaf node, so "good morning" gives two
                    // sibling nodes.
                    theRuleItem = new RuleItem(dWeight);

                    theRuleItem.add(streamIn.sval);
                    ((RuleItem) m_Stack.peek()).add(theRuleItem);
                    dWeight = 0.0;

                    continue;

                }
                switch (streamIn.ttype) {
                    // The group goes into its parent first and is then pushed, so the words that
                    // follow land inside it until ')' pops it.
                    case '(':

                        RuleItem theSequence = new RuleItem(dWeight);
                        theSequence.setGroup(true);
                        ((RuleItem) m_Stack.peek()).add(theSequence);
                        m_Stack.push(theSequence);
                        dWeight = 0.0;
                        break;
                    case ')':
                        m_Stack.pop();
                        break;
                    // An optional is a 0..1 node; print writes it back with square brackets.
                    case '[':

                        RuleItem theItem = new RuleItem(dWeight);
                        theItem.setMinRepeat(0);
                        theItem.setMaxRepeat(1);
                        ((RuleItem) m_Stack.peek()).add(theItem);
                        m_Stack.push(theItem);
                        dWeight = 0.0;
                        break;

                    //tag in form: { tag }
                    case '{':
                        // a tag with nothing before it is attached to a NULL rule reference
                        if (((RuleItem) m_Stack.peek()).size() == 0) {
                            RuleItem nullRefItem = new RuleItem(dWeight);
                            nullRefItem.add("NULL");
                            nullRefItem.setRuleRef(true);
                            ((RuleItem) m_Stack.peek()).add(nullRefItem);
                            dWeight = 0.0;
                        }
                        // The tag goes on the newest node of the current group. A group that is
                        // still empty first receives the NULL reference added above, so there is a
                        // node to carry the tag.
                        theRuleItem = (RuleItem) ((RuleItem) m_Stack.peek())
                                .getLast();
                        TagItem theTag = new TagItem(convertTTS);
                        String tagValue = getTag();
                        // With conversion on, a tag found to hold a complex object marks the first
                        // node of the current group. With conversion off, the raw text is stored
                        // as-is.
                        if (!doNotConvertTags) {
                            theTag
                                    .setEATValue(tagValue);
                            if (theTag.complexObjectInRule()) {
                                ((RuleItem) ((RuleItem) m_Stack.peek())
                                        .getFirst()).ruleIsComplex = true;
                            }
                        } else {
                            theTag.setSISRValue(tagValue);
                        }

                        theRuleItem.addTag(theTag);
                        tagList.add(theTag);
                        break;

                    // Flags the enclosing group as holding alternatives and adds a leaf holding
                    // "|". For example, "yes | no" gives the children yes, |, no.
                    case '|':

                        theRuleItem = (RuleItem) m_Stack.peek();
                        theRuleItem.setSequence(true);
                        theRuleItem = new RuleItem();
                        theRuleItem.add(ALT_SEPERATOR);
                        ((RuleItem) m_Stack.peek()).add(theRuleItem);

                        break;

                    case '/':

                        // Inside the slashes, the syntax is reset and number parsing is turned on,
                        // so "2.5" arrives as the number 2.5. Reading stops at the closing '/',
                        // and setupParser then restores the word syntax for the rest of the
                        // expansion.
                        streamIn.resetSyntax();
                        streamIn.parseNumbers();

                        dWeight = 0.0;

                        boolean fDone2 = false;

                        while (!fDone2) {
                            streamIn.nextToken();
                            if (streamIn.ttype == streamIn.TT_EOF
                                    || streamIn.ttype == '/') {
                                fDone2 = true;
                            } else {
                                if (streamIn.ttype == streamIn.TT_NUMBER) {
                                    dWeight = streamIn.nval;
                                }

                            }

                        }
                        setupParser(streamIn);
                        break;

                    // The marker changes the node that comes just before it, which can be a word,
                    // a reference or a whole group.
                    case '+':
                        theRuleItem = (RuleItem) ((RuleItem) m_Stack.peek())
                                .getLast();
                        theRuleItem.setMinRepeat(1);
                        theRuleItem.setMaxRepeat(-1);
                        break;

                    case '*':
                        theRuleItem = (RuleItem) ((RuleItem) m_Stack.peek())
                                .getLast();
                        theRuleItem.setMinRepeat(0);
                        theRuleItem.setMaxRepeat(-1);
                        break;

                    // A reference becomes a leaf flagged as a rule reference, which print wraps in
                    // angle brackets.
                    case '<':
                        sReference = getRefId();
                        theRuleItem = new RuleItem(dWeight);
                        theRuleItem.add(sReference);
                        theRuleItem.setRuleRef(true);
                        ((RuleItem) m_Stack.peek()).add(theRuleItem);
                        dWeight = 0.0;
                        break;
                    case ']':
                        m_Stack.pop();
                        break;
                }
            }

        }
        // Cleared on exit so the stack holds no nodes from this rule once parsing returns.
        m_Stack.clear();
        return mainRule;
    }

    //reads a rule reference name until the '>' end token is reached
    String getRefId() throws IOException {
        // If several words come before '>', the last one wins; with no word at all, the result is
        // null.
        String refId = null;
        StreamTokenizer streamIn;

        streamIn = new StreamTokenizer(reader);
        setupParser(streamIn);

        boolean fDoneProcessing = false;
        while (!fDoneProcessing) {
            streamIn.nextToken();

            if (streamIn.ttype == streamIn.TT_EOF
                    || streamIn.ttype == '>') {
                fDoneProcessing = true;
            } else {
                if (streamIn.ttype == streamIn.TT_WORD) {
                    refId = streamIn.sval;
                }
            }
        }
        return refId;
    }

    //grabs characters (tags) until the '}' end token is reached
    String getTag() throws IOException {
        // Reads raw characters from the reader instead of tokens, so whitespace, quotes and
        // comment markers inside a tag are kept.
        StringBuffer sbTag = new StringBuffer();
        boolean fDoneProcessing = false;
        boolean fPreviousWasEscape = false;
        char c;

        while (!fDoneProcessing) {
            int iRead = reader.read();
            if (iRead == -1) {
                break;
            }
            c = (char) iRead;

            // A double backslash gives one backslash. A backslash before '}' keeps both characters
            // and does not end the tag. A backslash before any other character is kept.
            if (c == '}' && !fPreviousWasEscape) {
                fDoneProcessing = true;
            } else if (c == '\\') {
                if (fPreviousWasEscape) {
                    sbTag.append(c);
                    fPreviousWasEscape = false;
                } else {
                    fPreviousWasEscape = true;
                }
            } else {
                if (fPreviousWasEscape) {
                    sbTag.append('\\');
                }
                sbTag.append(c);
                fPreviousWasEscape = false;
            }
        }
        return sbTag.toString();
    }

    /**
     * Builds the tokenizer syntax shared by the sub-parsers. Number parsing is not turned on, so
     * digits, '.' and '-' form words, and "V1.0" or "iso-8859-1" each arrive as one word.
     */
    void setupParser(StreamTokenizer streamIn) {
        streamIn.resetSyntax();
        streamIn.slashSlashComments(true);
        streamIn.slashStarComments(true);
        streamIn.eolIsSignificant(false);
        // The characters left out of these word ranges come back as single tokens: ( ) * + / ; < =
        // > [ ] { | }.
        streamIn.wordChars(34, 34);
        streamIn.wordChars('!', '\'');
        streamIn.wordChars(',', '.');
        streamIn.wordChars(',', '.');
        streamIn.wordChars('?', 'Z');
        streamIn.wordChars('^', 'z');
        streamIn.wordChars(128, 255);
        streamIn.wordChars('0', ':');
        streamIn.wordChars(126, 126);
        streamIn.wordChars(92, 92);
        // Control characters and the space separate tokens. Line ends are not reported, since
        // eolIsSignificant is false.
        streamIn.whitespaceChars(0, ' ');
    }

    /**
     * Reads the encoding from the JSGF header of the given file.
     */
    public String getEncoding(String fileURL) throws Exception {
        // Opens fileURL as a file path and replaces the shared reader. The reader is closed in
        // finally, so read must supply a new one before parsing, which it does.
        reader = new LineNumberReader(new FileReader(new File(fileURL)));
        try {
            StreamTokenizer streamIn = new StreamTokenizer(reader);
            setupParser(streamIn);

            while (streamIn.nextToken() != streamIn.TT_EOF) {
                if (streamIn.ttype == streamIn.TT_WORD
                        && streamIn.sval.equals("#JSGF")) {
                    m_sEncoding = processEncoding();
                    break;
                }
            }
        } finally {
            reader.close();
        }
        // Returns the previously stored value when the file has no "#JSGF" word.
        return m_sEncoding;

    }

    /**
     * Returns the encoding from the last header read, or null if none was read or it was empty.
     */
    public String getEncoding() {
        return m_sEncoding;
    }

    public void reset() {
    }
}
