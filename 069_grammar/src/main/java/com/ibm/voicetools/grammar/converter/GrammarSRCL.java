/*
 * Converts grammars between an in-memory list of rules and a text format where each rule reads
 * <name> = expansion. and public rules use doubled brackets. Reading wraps the input in one shared
 * BufferedReader: disassemble scans for '<' and '=' and hands off to processRuleName,
 * processRuleExpansion, getRefId and getTag, each of which picks up from the reader's current
 * position. m_fIsPublic is set by processRuleName and cleared by disassemble, and m_Stack holds
 * the open groups of one expansion. Writing goes from write(Writer) through print,
 * print(GrammarRule) and print(RuleItem) down to write(String), which tracks column, margin and
 * last character to indent wrapped lines.
 */
package com.ibm.voicetools.grammar.converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Stack;

	/**
	 * Convert grammars to/from old SR Command and Control Format
	 */
	public class GrammarSRCL extends VTGrammar {

	    /**
	     * Use this reader to read from the stream
	     */
	    BufferedReader reader;

	    /**
	     * Use this writer to write out a stream.
	     */
	    PrintWriter writer;

	    /**
	     * Record the right margin of rule names.
	     */
	    int m_iMargin;

	    /**
	     * Count the characters written since a newline.
	     */
	    int m_iCharsSinceNewLine;

	    /**
	     * What was the last character written out?
	     */
	    char m_cLastChar;

	    /**
	     * This is used to track the current group level
	     */
	    Stack m_Stack;

	    /**
	     * contains true when we're within an explicitly public rule
	     */
	    boolean m_fIsPublic;

	    /**
	     * A string representing the alternate operator.
	     */
	    final String ALT_SEPERATOR = "|";

	    final boolean m_fStripTags = false;

	    /**
	     * Construct an GrammarSRCL.
	     */
	    public GrammarSRCL() {
	        super();
	        // Layout state starts at zero so the first rule is written with no indent; the group
	        // stack is refilled by each rule expansion.
	        m_iMargin = 0;
	        m_iCharsSinceNewLine = 0;
	        m_cLastChar = (char) 0;
	        m_Stack = new Stack();
	        m_fIsPublic = false;
	    }

	    /**
	     * @see com.ibm.voicetools.grammar.converter.VTGrammar#read(Reader r)
	     */
	    public void read(Reader r) {
	        // The buffer matters beyond speed: the expansion parser calls mark and reset on this
	        // reader to look ahead, and every sub-parser builds its own tokenizer over this same
	        // reader.
	        reader = new BufferedReader(r, 1024);
	        try {
	            // Read errors are swallowed, so a failed read keeps whatever rules were added
	            // before the error.
	            disassemble();
	        } catch (java.io.IOException e) {
	        }
	    }

	    /**
	     * @see com.ibm.voicetools.grammar.converter.VTGrammar#write(Writer w)
	     */
	    public void write(Writer w) {
	        // The writer must be set before print runs, because write(String) sends every
	        // character through it.
	        writer = new PrintWriter(w);
	        print();
	    }

	    /**
	     * clears this grammar
	     */
	    public void clear() {
	        // Only the rule list is emptied; the public rule names, margin and stack are left as
	        // they are.
	        m_aRules.clear();
	    }

	    /**
	     * Write out the leader of Command and Control format.
	     */
	    void writeHeader() {
	    }

	    /**
	     * Write out the footer of Command and Control format.
	     */
	    void writeFooter() {
	        write("\r\n");
	    }

	    /**
	     * Ignores the file argument and always returns a new empty string.
	     */
	    public String getEncoding(String file) throws Exception {
	        return new String();
	    }

	    public void reset() {
	    }

	    /**
	     * Print the grammar in SR command and control format to the print
	     * stream.
	     */
	    void print() {
	        // Rules are printed in list order, each followed by a blank line from
	        // print(GrammarRule).
	        writeHeader();
	        int iSize = m_aRules.size();
	        for (int i = 0; i < iSize; i++) {
	            print((GrammarRule) m_aRules.get(i));
	        }
	        writeFooter();
	    }

	    /**
	     * print a rule to the print stream.
	     * 
	     * @param rule
	     *                  the rule to print.
	     */
	    void print(GrammarRule rule) {
	        // Public rules get doubled brackets, so a public rule named top is written as <<top>>
	        // and a private one as <top>; processRuleName reads the second '<' back as the public
	        // marker.
	        if (rule.m_fIsPublic)
	            write("<");
	        write("<" + rule.m_sRuleName + ">");
	        if (rule.m_fIsPublic)
	            write(">");
	        // This is the first '=' since the margin was reset, so write(String) records its
	        // column as the continuation indent for this rule.
	        write(" =");
	        print(rule.m_RuleValue);
	        // The trailing period ends the expansion when read back, which is why periods inside
	        // words go through xlatePeriod. Resetting the margin lets the next rule's '=' set a
	        // fresh indent.
	        write(".\r\n\r\n");
	        m_iMargin = 0;
	    }

	    /**
	     * print a ruleitem to the output stream.
	     * 
	     * @param ruleItem
	     *                  the rule item to print.
	     */
	    void print(RuleItem ruleItem) {
	        // Sequences and items with modified properties are parenthesised, and any repeat
	        // suffix or tag is written after the closing parenthesis, so it binds to the whole
	        // group when read back.
	        boolean fWrapped = false;
	        if (ruleItem.m_fSequence || ruleItem.hasModifiedProperties())
	            fWrapped = true;
	        if (fWrapped) {
	            // No space is written directly after an opening parenthesis.
	            if (m_cLastChar != '(')
	                write(" ");
	            write("(");
	        }
	        int iSize = ruleItem.size();
	        for (int index = 0; index < iSize; index++) {
	            Object oRuleItem = ruleItem.get(index);
	            // Children are told apart by the suffix of their runtime class name: a String
	            // child is a word, separator or reference name, a RuleItem child recurses, and any
	            // other class is skipped.
	            String oClass = oRuleItem.getClass().getName();
	            if (oClass.endsWith("String")) {
	                if (oRuleItem.toString().equals(ALT_SEPERATOR)) {
	                    // A separator gets a leading space unless it starts a line, as after a
	                    // tag's newline, where write(String) supplies the margin indent instead.
	                    if (m_cLastChar != '\n')
	                        write(" ");
	                    write("|");
	                } else if (oRuleItem.toString().equals("")) {
	                    // ignore this case
	                } else {
	                    if (m_cLastChar != '(')
	                        write(" ");
	                    // References are written in angle brackets, except GARBAGE and NULL, which
	                    // become an empty quoted string, and VOID, which becomes a fixed quoted
	                    // literal.
	                    if (ruleItem.m_fRuleRef) {
	                        String os = oRuleItem.toString();
	                        if (os.equals("GARBAGE") || os.equals("NULL")) {
	                            write("\"\"");
	                        } else {
	                            if (os.equals("VOID")) {
	                                write("\"12345\"");
	                            } else {
	                                write("<" + os + ">");
	                            }
	                        }
	                    } else {
	                        // Plain words have their periods escaped, since an unescaped period
	                        // would end the rule when the text is read back.
	                        write(xlatePeriod(oRuleItem.toString()));
	                    }
	                }
	            } else if (oClass.endsWith("RuleItem"))
	                print((RuleItem) oRuleItem);
	        }
	        if (fWrapped) {
	            write(")");
	        }
	        // Repeat bounds become a suffix: 1..1 writes nothing, 0..1 writes '?', a minimum of 0
	        // with a maximum of -1 or above 1 writes '*', and every other pair writes '+'. For
	        // example 2..5 fails both earlier tests and is written as '+'.
	        if (!(ruleItem.m_iMinRepeat == 1 && ruleItem.m_iMaxRepeat == 1)) {
	            if (ruleItem.m_iMinRepeat == 0 && ruleItem.m_iMaxRepeat == 1) {
	                write("?");
	            } else {
	                if (ruleItem.m_iMinRepeat == 0
	                        && (ruleItem.m_iMaxRepeat == -1 || ruleItem.m_iMaxRepeat > 1)) {
	                    write("*");
	                } else {
	                    if (ruleItem.m_iMinRepeat == 1
	                            && ruleItem.m_iMaxRepeat == -1) {
	                        write("+");
	                    } else
	                        write("+");
	                }
	            }
	        }
	        // Only the first tag is written, after a colon and followed by a newline; the next
	        // character written is then indented to the rule's margin.
	        if (ruleItem.m_TagList.size() > 0) {
	            write(":");
	            write(ruleItem.m_TagList.get(0).toString());
	            write("\n");
	        }
	    }

	    /**
	     * print a string with handling for desired indent level
	     * 
	     * @param printStr
	     *                  the string to print.
	     */
	    void write(String printStr) {
	        // Characters go out one at a time so the column count and last character stay exact
	        // for the layout rules.
	        int iMax = printStr.length();
	        for (int i = 0; i < iMax; i++) {
	            char cVal = printStr.charAt(i);
	            // The first '=' after a margin reset fixes the margin at the current column; for
	            // <<top>> = the eight characters before '=' give a margin of 8.
	            if (cVal == '=' && m_iMargin == 0)
	                m_iMargin = m_iCharsSinceNewLine;
	            else if (m_cLastChar == '\n') {
	                m_iCharsSinceNewLine = 0;
	                for (int x = 0; x < m_iMargin; x++) {
	                    writer.print(" ");
	                    m_cLastChar = ' ';
	                    m_iCharsSinceNewLine++;
	                }
	            }
	            writer.print(cVal);
	            m_iCharsSinceNewLine++;
	            m_cLastChar = cVal;
	        }
	    }

	    /**
	     * get the root rule name.
	     * 
	     * @return
	     */
	    String getRootRule() {
	        // Returns null when there are no public rules, otherwise the first name from
	        // getPublicRuleNames.
	        String sRet = null;
	        String[] sPub = getPublicRuleNames();
	        if (sPub.length > 0)
	            sRet = sPub[0];
	        return sRet;
	    }

	    /**
	     * convert period characters into "\."
	     * 
	     * @param xlateStr
	     *                  the string to search for periods.
	     * @return
	     */
	    String xlatePeriod(String xlateStr) {
	        // cVal holds the previous character and starts as a space, so a leading period is
	        // escaped; a period already preceded by a backslash is left alone, so St. becomes St\.
	        // while a\.b is unchanged.
	        char cVal = ' ';
	        char cHolder;
	        int pos = 0;
	        StringBuffer retVal = new StringBuffer();
	        for (; pos < xlateStr.length(); pos++) {
	            cHolder = xlateStr.charAt(pos);
	            if (cHolder == '.' && cVal != '\\')
	                retVal.append('\\');
	            retVal.append(cHolder);
	            cVal = cHolder;
	        }
	        return retVal.toString();
	    }

	    void disassemble() throws IOException {
	        // This top-level tokenizer only acts on '<', which starts a rule name, and '=', which
	        // starts an expansion; words between them are skipped and both comment styles are
	        // dropped.
	        StreamTokenizer streamtoken = new StreamTokenizer(reader);
	        setupParser(streamtoken, true);
	        while (streamtoken.nextToken() != StreamTokenizer.TT_EOF) {
	            switch (streamtoken.ttype) {
	            case StreamTokenizer.TT_WORD:
	            case StreamTokenizer.TT_EOL:
	                break;
	            case StreamTokenizer.TT_NUMBER:
	                break;
	            case '<':
	                // processRuleName consumes up to the closing '>', and a rule is added only
	                // when a name word was found. For <<top>> the second '>' returns to this loop
	                // and falls into the default case.
	                GrammarRule rule = processRuleName();
	                if (rule != null)
	                    m_aRules.add(rule);
	                // The public flag is cleared after each rule name so it cannot carry into the
	                // next rule.
	                m_fIsPublic = false;
	                break;
	            case '=':
	                // The expansion belongs to the most recently named rule; with no rule yet,
	                // nothing is parsed here and the loop keeps scanning the following tokens.
	                int iSize = m_aRules.size();
	                if (iSize > 0)
	                    ((GrammarRule) m_aRules.get(iSize - 1))
	                            .setRuleValue(processRuleExpansion());
	                m_fIsPublic = false;
	                break;
	            default:
	                break;
	            }
	        }
	    }

	    /**
	     * Reads tokens up to '>' or end of input. A '<' here is the second bracket of <<name>> and
	     * sets the shared m_fIsPublic flag. With several words the last becomes the name, but each
	     * one seen while the flag is set is added to the public list; null is returned when no
	     * word appears.
	     */
	    GrammarRule processRuleName() throws IOException {
	        GrammarRule ruleRet = null;
	        StreamTokenizer streamtoken = new StreamTokenizer(reader);
	        setupParser(streamtoken, true);
	        boolean fDone = false;
	        while (!fDone) {
	            streamtoken.nextToken();
	            if (streamtoken.ttype == StreamTokenizer.TT_EOF)
	                fDone = true;
	            else {
	                if (streamtoken.ttype == '>')
	                    fDone = true;
	                else if (streamtoken.ttype == '<') {
	                    // a second '<' marks the rule as public
	                    m_fIsPublic = true;
	                } else if (streamtoken.ttype == StreamTokenizer.TT_WORD) {
	                    ruleRet = new GrammarRule(streamtoken.sval, m_fIsPublic);
	                    if (m_fIsPublic) {
	                        m_asPublicRules.add(streamtoken.sval);
	                    }
	                }
	            }
	        }
	        return ruleRet;
	    }

	    /**
	     * Parses one expansion, up to the terminating period or end of input, into a tree of
	     * RuleItems. m_Stack holds the open groups with the root at the bottom; new items go into
	     * the group on top, and the modifiers ?, *, +, :, -> and // act on the last item of that
	     * group.
	     */
	    RuleItem processRuleExpansion() throws IOException {
	        RuleItem ruleRet = new RuleItem();
	        m_Stack.clear();
	        m_Stack.push(ruleRet);
	        boolean fDone = false, fNegate = false;
	        double dWeight = 0;
	        // sbPending collects a double-quoted phrase spanning several words until a word ending
	        // in a quote closes it.
	        StringBuffer sbPending = new StringBuffer();
	        StreamTokenizer streamtoken = new StreamTokenizer(reader);
	        setupParser(streamtoken, false);
	        // In this tokenizer a period ends the rule and spaces come back as tokens, letting the
	        // '+', ':' and '-' cases tell adjacent text from separated text; with fWasteComments
	        // false, '/' also arrives as a token so // tags reach the '/' case.
	        streamtoken.ordinaryChar('.');
	        streamtoken.ordinaryChar('*');
	        streamtoken.ordinaryChar('+');
	        streamtoken.ordinaryChar('?');
	        streamtoken.ordinaryChar('-');
	        streamtoken.ordinaryChar(':');
	        streamtoken.ordinaryChar(' ');
	        while (!fDone) {
	            streamtoken.nextToken();
	            if (streamtoken.ttype == StreamTokenizer.TT_EOF
	                    || streamtoken.ttype == '.')
	                fDone = true;
	            else {
	                if (streamtoken.ttype == StreamTokenizer.TT_WORD
	                        || streamtoken.ttype == ':') {
	                    // While a phrase is open, words are joined with one space; the words "New
	                    // and York" give "New York", which ends in a quote and becomes one item.
	                    if (sbPending.length() > 0) {
	                        if (streamtoken.ttype == ':') {
	                            // keep the colon as part of the pending string
	                            sbPending.append(':');
	                        } else {
	                            sbPending.append(' ');
	                            sbPending.append(streamtoken.sval);
	                            // Handle the case where a double-quoted string isn't proceeded immediately with a ':' tag
	                            if (sbPending.toString().endsWith("\"")) {
	                                RuleItem ruleNew = new RuleItem(dWeight);
	                                ruleNew.add(sbPending.toString());
	                                ((RuleItem) m_Stack.peek()).add(ruleNew);
	                                dWeight = 0;
	                                sbPending.delete(0, sbPending.length());
	                            }
	                        }
	                    } else if (streamtoken.ttype == ':') {
	                        // A colon with no open phrase tags the last item of the current group.
	                        // Tokens are gathered until the first word, which is included, or a
	                        // '|', which is pushed back so the alternative is still processed.
	                        RuleItem ri = (RuleItem) ((RuleItem) m_Stack.peek())
	                                .getLast();
	                        String temp = "";
	                        streamtoken.nextToken();
	                        while (streamtoken.ttype != StreamTokenizer.TT_EOF) {
	                            if (streamtoken.ttype == StreamTokenizer.TT_WORD) {
	                                temp += streamtoken.sval;
	                                break;
	                            } else if (streamtoken.ttype == '|') {
	                                streamtoken.pushBack();
	                                break;
	                            }
	                            temp += (char) streamtoken.ttype;
	                            streamtoken.nextToken();
	                        }
	                        temp = temp.trim();
	                        // A value that opens a quote without closing it keeps reading until a
	                        // word containing a quote; :"good day" arrives as "good, a space and
	                        // day" and becomes the tag $="good day". An unquoted value such as
	                        // :city is wrapped in quotes as $="city".
	                        if (temp.startsWith("\"")) {
	                            if (temp.indexOf('"', 1) == -1) {
	                                streamtoken.nextToken();
	                                while (streamtoken.ttype != streamtoken.TT_EOF) {
	                                    if (streamtoken.ttype == streamtoken.TT_WORD) {
	                                        temp += streamtoken.sval;
	                                        if (streamtoken.sval.indexOf('"') != -1) {
	                                            break;
	                                        }
	                                    } else
	                                        temp += (char) streamtoken.ttype;
	                                    streamtoken.nextToken();
	                                }
	                            }
	                            TagItem tiLast = new TagItem();
	                            tiLast.setSISRValue("$=" + temp);
	                            ri.addTag(tiLast);
	                        } else if (temp.length() > 0) {
	                            TagItem tiLast = new TagItem();
	                            tiLast.setSISRValue("$=\"" + temp + "\"");
	                            ri.addTag(tiLast);
	                        }
	                    } else if (streamtoken.sval.startsWith("\""))
	                        sbPending.append(streamtoken.sval);
	                    else {
	                        // A word right after a joining '-' is glued onto the last string of
	                        // the last item: the '-' case turns x into x-, and this turns it into
	                        // x-ray.
	                        if (fNegate) {
	                            RuleItem riLast = (RuleItem) ((RuleItem) m_Stack
	                                    .peek()).getLast();
	                            if (riLast != null) {
	                                Object oLast = riLast.getLast();
	                                if (oLast instanceof String) {
	                                    String sLast = (String) oLast;
	                                    sLast = sLast.concat(streamtoken.sval);
	                                    riLast.set(riLast.size() - 1, sLast);
	                                }
	                            }
	                        } else {
	                            // Otherwise each bare word becomes its own single-word item in the
	                            // current group.
	                            RuleItem ruleNew = new RuleItem(dWeight);
	                            ruleNew.add(streamtoken.sval);
	                            ((RuleItem) m_Stack.peek()).add(ruleNew);
	                        }
	                        dWeight = 0;
	                    }
	                    // Whichever token follows the '-' clears the join flag, so x - y keeps y
	                    // separate while x becomes x-.
	                    fNegate = false;
	                } else {
	                    fNegate = false;
	                    switch (streamtoken.ttype) {
	                    // '(' adds a new group to the current one and pushes it so later items go
	                    // inside; ')' pops it.
	                    case '(':
	                        RuleItem rule = new RuleItem(dWeight);
	                        ((RuleItem) m_Stack.peek()).add(rule);
	                        m_Stack.push(rule);
	                        dWeight = 0;
	                        break;
	                    case ')':
	                        rule = (RuleItem) m_Stack.pop();
	                        break;
	                    // Two slashes start a brace tag for the last item. The reset returns the
	                    // reader to its mark, so getTag reads the tag straight from the reader; a
	                    // single slash has its peeked token pushed back.
	                    case '/':
	                        this.reader.mark(1000);
	                        streamtoken.nextToken();
	                        reader.reset();
	                        if (streamtoken.ttype == '/') {
	                            RuleItem rtTarget = (RuleItem) ((RuleItem) m_Stack
	                                    .peek()).getLast();
	                            getTag(rtTarget);
	                        } else {
	                            streamtoken.pushBack();
	                        }
	                        break;
	                    // A reference becomes an item holding the name read by getRefId up to '>',
	                    // flagged so print writes it in angle brackets.
	                    case '<':
	                        rule = new RuleItem(dWeight);
	                        rule.add(getRefId());
	                        rule.setRuleRef(true);
	                        ((RuleItem) m_Stack.peek()).add(rule);
	                        dWeight = 0;
	                        break;
	                    // An alternative marks the current group as a sequence and adds an item
	                    // holding only the separator, keeping alternatives flat within the group;
	                    // print writes them back as |.
	                    case '|':
	                        rule = (RuleItem) m_Stack.peek();
	                        rule.setSequence(true);
	                        RuleItem ruleAlt = new RuleItem();
	                        ruleAlt.add(ALT_SEPERATOR);
	                        rule.add(ruleAlt);
	                        break;
	                    // '?' and '*' set the repeat bounds of the last item, with -1 as the
	                    // unbounded maximum; they do nothing in an empty group.
	                    case '?':
	                        if (!((RuleItem) m_Stack.peek()).isEmpty()) {
	                            RuleItem ruleTarget = (RuleItem) ((RuleItem) m_Stack
	                                    .peek()).getLast();
	                            ruleTarget.setMinRepeat(0);
	                            ruleTarget.setMaxRepeat(1);
	                        }
	                        break;
	                    case '*':
	                        if (!((RuleItem) m_Stack.peek()).isEmpty()) {
	                            RuleItem ruleTarget = (RuleItem) ((RuleItem) m_Stack
	                                    .peek()).getLast();
	                            ruleTarget.setMinRepeat(0);
	                            ruleTarget.setMaxRepeat(-1);
	                        }
	                        break;
	                    // '+' directly followed by a word starting with a digit, as in +0.5, is a
	                    // probability rather than a repeat: tokens up to the next space are
	                    // gathered, checked to parse as a double, then discarded. Otherwise the
	                    // peeked token is pushed back and the last item becomes 1..unbounded.
	                    case '+':
	                        this.reader.mark(1000);
	                        streamtoken.nextToken();
	                        if (streamtoken.ttype == ' '
	                                || streamtoken.sval == null
	                                || !Character.isDigit(streamtoken.sval
	                                        .charAt(0))) {
	                            streamtoken.pushBack();
	                            if (!((RuleItem) m_Stack.peek()).isEmpty()) {
	                                RuleItem riTarget = (RuleItem) ((RuleItem) m_Stack
	                                        .peek()).getLast();
	                                riTarget.setMinRepeat(1);
	                                riTarget.setMaxRepeat(-1);
	                            }
	                        } else {
	                            // get the IPA probability
	                            StringBuffer sbProb = new StringBuffer();
	                            while (streamtoken.ttype != StreamTokenizer.TT_EOF
	                                    && streamtoken.ttype != ' ') {
	                                if (streamtoken.sval == null)
	                                    sbProb.append((char) streamtoken.ttype);
	                                else
	                                    sbProb.append(streamtoken.sval);
	                                streamtoken.nextToken();
	                            }
	                            try {
	                                // only parsed to ensure it's a valid value
	                                new Double(sbProb.toString().trim());
	                            } catch (NumberFormatException nfe) {
	                                nfe.printStackTrace();
	                                streamtoken.pushBack();
	                                break;
	                            }
	                            streamtoken.pushBack();
	                        }
	                        break;
	                    // A '-' not followed by '>' joins words: it is appended to the last string
	                    // of the last item, or becomes its own item when there is no last item,
	                    // and the peeked token is pushed back with the join flag set.
	                    case '-':
	                        this.reader.mark(1000);
	                        streamtoken.nextToken();
	                        if (streamtoken.ttype != '>') {
	                            RuleItem riLast = (RuleItem) ((RuleItem) m_Stack
	                                    .peek()).getLast();
	                            if (riLast != null) {
	                                Object oLast = riLast.getLast();
	                                if (oLast instanceof String) {
	                                    String sLast = (String) oLast;
	                                    sLast = sLast.concat("-");
	                                    riLast.set(riLast.size() - 1, sLast);
	                                }
	                            } else {
	                                RuleItem ruleNew = new RuleItem(dWeight);
	                                ruleNew.add("-");
	                                ((RuleItem) m_Stack.peek()).add(ruleNew);
	                                dWeight = 0;
	                            }
	                            fNegate = true;
	                            streamtoken.pushBack();
	                        } else {
	                            // '->' starts a translation for the last item, gathered token by
	                            // token until '|', end of input or a period that ends the rule;
	                            // spaces and other characters are kept as they come.
	                            boolean fStop = false;
	                            RuleItem ri = (RuleItem) ((RuleItem) m_Stack
	                                    .peek()).getLast();
	                            StringBuffer sbTag = new StringBuffer();
	                            streamtoken.nextToken();
	                            while (streamtoken.ttype != StreamTokenizer.TT_EOF
	                                    && streamtoken.ttype != '|' && !fStop) {
	                                switch (streamtoken.ttype) {
	                                case StreamTokenizer.TT_WORD:
	                                    sbTag.append(streamtoken.sval);
	                                    break;
	                                // Since '.' is a token here, 1.5 arrives as 1, '.', 5 and is
	                                // rebuilt; a period not followed by an integer word sends the
	                                // reader back to its mark and ends both loops and the whole
	                                // expansion.
	                                case '.':
	                                    // a period followed by a number stays in the
	                                    // translation, otherwise it ends the rule
	                                    reader.mark(1000);
	                                    streamtoken.nextToken();
	                                    boolean fNumber = false;
	                                    if (streamtoken.sval != null
	                                            && streamtoken.ttype != StreamTokenizer.TT_EOF) {
	                                        try {
	                                            new Integer(streamtoken.sval).intValue();
	                                            fNumber = true;
	                                        } catch (NumberFormatException e) {
	                                        }
	                                    }
	                                    if (fNumber) {
	                                        sbTag.append('.');
	                                        sbTag.append(streamtoken.sval);
	                                    } else {
	                                        reader.reset();
	                                        fStop = true;
	                                    }
	                                    break;
	                                default:
	                                    sbTag.append((char) streamtoken.ttype);
	                                    break;
	                                }
	                                if (fStop) {
	                                    fDone = true;
	                                    break;
	                                }
	                                streamtoken.nextToken();
	                            }
	                            // Surrounding spaces are trimmed, and a trailing ')' without a
	                            // leading '(' is dropped, so -> city) yields city, stored both as
	                            // the translation and as the tag $="city".
	                            String sTag = sbTag.toString().trim();
	                            if (sTag.endsWith(")") && !sTag.startsWith("("))
	                                sTag = sTag.substring(0, sTag.length() - 1);
	                            ri.setTranslation(sTag);
	                            TagItem tiLast = new TagItem();
	                            tiLast.setSISRValue("$=\"" + sTag + "\"");
	                            ri.addTag(tiLast);
	                            streamtoken.pushBack();
	                        }
	                    }
	                }
	            }
	        }
	        // The stack is emptied so no groups from this rule remain on it.
	        m_Stack.clear();
	        return ruleRet;
	    }

	    /**
	     * Reads up to '>' or end of input and returns the last word seen, or null when none
	     * appears; the caller has already consumed the opening '<'.
	     */
	    String getRefId() throws IOException {
	        String sRet = null;
	        StreamTokenizer streamtoken = new StreamTokenizer(reader);
	        setupParser(streamtoken, true);
	        boolean fDone = false;
	        while (!fDone) {
	            streamtoken.nextToken();
	            if (streamtoken.ttype == StreamTokenizer.TT_EOF)
	                fDone = true;
	            else {
	                if (streamtoken.ttype == '>')
	                    fDone = true;
	                else {
	                    if (streamtoken.ttype == StreamTokenizer.TT_WORD) {
	                        sRet = streamtoken.sval;
	                    }
	                }
	            }
	        }
	        return sRet;
	    }

	    /**
	     * Reads a brace-delimited tag from the reader and adds it to the item.
	     */
	    void getTag(RuleItem item) throws IOException {
	        // Skips raw characters until '{', a newline or end of input; without a '{' no tag is
	        // added. A read of -1 is cast to char, so end of input is detected by comparing
	        // against (char) -1.
	        char ch = 0;
	        StringBuffer sbVal = new StringBuffer();
	        // this state counts the number of braces we're nested in.
	        int iInCurly = 0;
	        // first get to the curly brace
	        boolean fDone = false;
	        try {
	            while (!fDone) {
	                ch = (char) reader.read();
	                if (ch == '{' || ch == '\n' || ch == (char) -1)
	                    fDone = true;
	            }
	            // now, reach '{' or '\n' char.
	            boolean fWriteSpace = true;
	            // Nested braces are counted so only the matching '}' ends the tag, and each
	            // whitespace run becomes one space with leading whitespace dropped; { a   b }
	            // yields "a b ". The rest of that line is then discarded.
	            if (ch == '{') {
	                iInCurly = 1;
	                // assume there is a value following the left curly brace here
	                fDone = false;
	                while (!fDone) {
	                    ch = (char) reader.read();
	                    if (ch == (char) -1)
	                        break;
	                    if (Character.isWhitespace(ch)) {
	                        if (!fWriteSpace) {
	                            sbVal.append(' ');
	                            fWriteSpace = true;
	                        }
	                    } else if (ch == '{') {
	                        iInCurly++;
	                        sbVal.append(ch);
	                        fWriteSpace = false;
	                    } else if (ch == '}') {
	                        iInCurly--;
	                        if (iInCurly == 0)
	                            fDone = true;
	                        else {
	                            sbVal.append(ch);
	                            fWriteSpace = false;
	                        }
	                    } else {
	                        sbVal.append(ch);
	                        fWriteSpace = false;
	                    }
	                }
	                while ((ch = (char) reader.read()) != '\n' && ch != (char) -1);
	            }
	        } catch (IOException e) {
	        }
	        // The collected text is added as a raw tag only when something was collected.
	        if (sbVal.length() > 0)
	            item.addTag(sbVal.toString());
	    }

	    void setupParser(StreamTokenizer streamtoken, boolean fWasteComments) {
	        streamtoken.resetSyntax();
	        streamtoken.slashSlashComments(fWasteComments);
	        streamtoken.slashStarComments(true);
	        streamtoken.eolIsSignificant(false);
	        streamtoken.wordChars(34, 34);
	        streamtoken.wordChars(33, 39);
	        streamtoken.wordChars(44, 46);
	        streamtoken.wordChars(44, 46);
	        streamtoken.wordChars(63, 90);
	        streamtoken.wordChars(94, 122);
	        streamtoken.wordChars(126, 126);
	        streamtoken.wordChars(128, 255);
	        streamtoken.wordChars(48, 57);
	        streamtoken.whitespaceChars(0, 32);
	    }
	}
