/*
 * Converts a speech grammar written in ABNF into a BNF-style text. Input is read one character at
 * a time through peek and next, which use mark/reset lookahead on a BufferedReader. doConversion
 * first drops header declarations and leading comments, then hands each rule to printTarget, which
 * rewrites rule references, special rules, repeat counts, weights, groups and tag blocks into
 * outBuff and turns ';' into '.'. Public rule names are collected in vPublicRules during
 * conversion, and printToFile runs last, writing outBuff and doubling the angle brackets around
 * references to public rules, so "public $a = b c;" comes out as "<<a>> = b c.". The ended flag,
 * set by any read that hits end of input, stops the main loops.
 */
package com.ibm.voicetools.grammar.converter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;
import java.util.Vector;

/**
 * Each instance converts one input: doConversion closes both streams when it finishes.
 */
public class ConvertABNFToBNF
{
   /**
    * Must support mark/reset, since peek and the string lookahead methods mark, read and then
    * reset on it.
    */
   BufferedReader reader;
   BufferedWriter writer;
   /**
    * Scratch text collected by keep, getNonTerminal and getBuffNonTerminal; each method that reads
    * it clears it afterwards.
    */
   StringBuffer kept = new StringBuffer();
   /**
    * Set by next, peek, next(String) or peek(String) when a read returns nothing; nothing sets it
    * back to false.
    */
   boolean ended = false;
   static final int bufLen = 100;
   /**
    * Lookahead buffer for the string matchers; a string passed to peek or next must not be longer
    * than bufLen.
    */
   char buf[] = new char[bufLen];
   String publicName = null;
   boolean is_public = false;
   
   char current;
   final char SPACE = ' ';
   
   // String Buffer for output
   java.util.Stack stack = new java.util.Stack();
   /**
    * Used as a character set: either '\r' or '\n' alone counts as a line end in the membership
    * tests.
    */
   String newLine = "\r\n";
   /**
    * The whole converted output is held here until printToFile, because marking public references
    * needs the public names gathered from every rule.
    */
   StringBuffer outBuff = new StringBuffer();
   
   
    
   //  Should the converter convert compiled grammar intermediate structures,
   //  specifically weight and annotations.
   //  Compiled grammars have syntax X/number/ where the number is a static weight
   protected boolean isCompiledGram = false;
   //  Names of the public rules; references to them are marked
   //  with an extra '<' and '>' when the output is written
   Vector vPublicRules = new Vector();

   /**
    * Copies the input unchanged into outBuff and then writes it through printToFile, so only the
    * public-reference marking is applied.
    */
   public void TestIt() throws IOException {
        while (!ended) {
            this.outBuff.append(next());
        }
        printToFile();
    }
    
    /**
     * The BufferedReader wrap supplies the mark/reset support that all lookahead relies on.
     */
    public ConvertABNFToBNF(Reader r, Writer w, boolean isCompiledGram)
    {
       super();
       reader = new BufferedReader(r, 1024);
       writer = new BufferedWriter(w, 1024);   
       this.isCompiledGram = isCompiledGram;
    }

    void clearKept() {
        kept = new StringBuffer();
    }
    
    /**
     * Turns a {...} tag into a // comment in outBuff: each '\r' or '\n' inside is replaced by '\n'
     * plus a new "//", so "\r\n" yields two commented lines. The copy stops at the close delimiter
     * or at end of input.
     */
    void commentMultiLines(char closeDelimiter) throws IOException {
    	outBuff.append(" //");
        while (closeDelimiter != peek() && !ended) {
            if (in(peek(), newLine)) {
                outBuff.append('\n');
                outBuff.append("//");
                next();
            }
            else {
             outBuff.append(next());
            }
        }
        //  Take the /}/ character and move on
        outBuff.append(next());
       
        //  Now examine what is next and move it so we don't have a syntax error
        while (peek() == SPACE) {
            next();
        }
            
        // A line break must follow, since the "//" comment runs to line end and would otherwise
        // swallow the rest of the rule. A '|' found after the tag is moved onto the new line, and
        // the whitespace after it is skipped.
        if(peek() == ';')
        	outBuff.append("\r\n");
        else if(peek() == '|') {
        	outBuff.append("\r\n");
        	outBuff.append(next());
        	skip();//get rid of the space
    	} else
        	outBuff.append("\r\n");
    }
    
    /**
     * Same as the outBuff version, but for the text of a group being built in convertParenth; line
     * breaks become "\r\n//", and the loop stops only at the close delimiter.
     */
    StringBuffer commentMultiLines(StringBuffer b, char closeDelimiter) throws IOException {
    	b.append(" //");
        while (closeDelimiter != peek()) {
            if (in(peek(), newLine)) {
                b.append("\r\n");
                b.append("//");
                next();
            }
            else {
             b.append(next());
            }
        }
        //  Take the /}/ character and move on
        b.append(next());
        // Ends the comment line so that the rest of the group stays outside the comment.
        b.append("\r\n");
        return b;
    }
    
    // Comment out the text up to the next line end, '|' or '.'
    void commentTrans() throws IOException {
        // Characters that end the commented text; they are left in the input.
        String transitionalGramBlockers = "\r\n|.";

    	outBuff.append(" //");
        while (transitionalGramBlockers.indexOf(peek()) < 0 ) {
           outBuff.append(next());
        }
        
        /* it can't hurt to check both of the following, thus we don't have to
         * differentiate between nested or un-nested tags or phrases
        */
        if('.' == peek())
        	outBuff.append("\r\n");
        else
        	outBuff.append("\r\n");
    }
    
    // convert a multi-line comment block 
    // the code is based on commentMultiLines()
    void convertMultiComment() throws IOException {
        // Start the comment with '//' instead of '/*'
        outBuff.append("//");
        next("/*");  
        // Take out two of the blank spaces after '\n' when there are more than two
        int count = 0; // No of blank spaces
        while (true) {
            // No more '*/'
            if((peek("*/") == true) ||(ended == true))
                break;

            // '\n'
            if('\n' == peek()) {
                outBuff.append(next()); 
                count = 0;  
                while ((in(peek(), " ")) && (ended == false)) {
                    outBuff.append(next());
                    count++;
                }

                if (count > 2) {
                    int idx = outBuff.length() - 1;
                    outBuff.deleteCharAt(idx);  // Remove 2 blank spaces
                    outBuff.deleteCharAt(idx - 1);
                }

                // Don't add '//' before a line end
                if(in(peek(), "\r\n") == false) {
                    outBuff.append("//"); 
                }
            } 
            // Other characters
            else {
                outBuff.append(next());
            }
        }    
        
        //  Skip the closing */
        next("*/");
    }
        
    /**
     * Converts one group, which peek() must be on, and returns its text. The closing bracket
     * decides the form: ']' gives "(...)?" and ')' gives "(...)". Nested groups recurse and are
     * inlined, tags become comments, $NULL/$GARBAGE and $VOID get the same replacements as in
     * printTarget, '.' is escaped, and /weights/ are converted or dropped. Other characters, '<'
     * and '$' included, are copied unchanged.
     */
    String convertParenth() throws IOException {
        Character curlyBrace = new Character('m');
        StringBuffer temp = new StringBuffer();
        // Marker for this group, popped at its closing bracket; the loop ends by returning there.
        stack.push(curlyBrace);
        next();  // get rid of the open parenth
        while(stack.empty() == false) {
            if('(' == peek() ||  '[' ==  peek()) { // nested group
                temp.append(convertParenth());
            }
            else if(')' == peek() || ']' == peek()) { // done return to next level
               stack.pop();
               if (']' == peek()) {
                   next();
                   return new StringBuffer().append("(").append(temp).append(")?").toString();
               }
               else {
                   next();
                   return new StringBuffer().append("(").append(temp).append(")").toString();
               }
            }
            else if('{' == peek()) {
                // A tag inside a group is kept as a // comment plus a line break, so the group
                // continues on the next line.
                temp = commentMultiLines(temp, '}');
            } 
            else if(peek("$NULL") || peek("$GARBAGE")) {
            	temp.append("\"\"");
                if (peek("$NULL")) 
                    next("$NULL");
                else  
                    next("$GARBAGE");
            }
            else if (peek("$VOID")) { // $VOID
            	temp.append("\"12345\"");
            	next("$VOID"); 
            }
            else if(peek() == '.' ) { // escape '.'
            	temp.append("\\."); 
            	next();
            }
            else if ('/' == peek()) {
                if(isCompiledGram) {
                    // In a compiled grammar /w/ becomes "+w " in the group; otherwise the whole
                    // /.../ is dropped.
                    temp = convertWeight(temp);
                }
                else {
                    next();
                    throwAway('/');
                }
            }
            else {
                temp.append(next());
            }
        }
        return temp.toString();
    }
    
    ////////////////////////////////////////////////////////
    // Main conversion
    ////////////////////////////////////////////////////////
    
    public Object[] doConversion() throws IOException
    {
        // Drops header declarations and comments before the first rule.
        skipKeyWords();
        while (!ended)
        {
            // Copies blank lines between rules, keeping "\r\n" pairs and lone '\r' or '\n' as they
            // are.
            while (newLine.indexOf(peek()) >= 0) {
                if (peek() == '\n') {
                    outBuff.append(next());
                } else if (peek("\r\n")) {
                    next("\r\n");
                    outBuff.append("\r\n");
                } else {
                    outBuff.append(next());
                }
            }
            skip(); 
            // 'public' starts a public rule: printPublic writes the marked name and printTarget
            // converts the rest. 'private' is just consumed, and the rule after it is handled in
            // the next pass.
            if (peek("public")) {
                is_public = true;  //  is public indicator
                printPublic();
                printTarget();
            } else if (peek("private")) {
                next("private");
            }
            else if (peek("<"))
            {
               printTarget();
            }   
            else if (peek("//")) {
            	// A top-level // comment is copied up to the line end, with a space in front.
            	outBuff.append(" ");
            	printTo("\r\n");
            }
            else if (peek("/*"))
                convertMultiComment();
            else
                printTarget();
        }
        // Writing happens only after every rule is read, so vPublicRules is complete when
        // printToFile checks references.
        printToFile();
        reader.close();
        writer.close();
        //  return the names of the public rules
        return vPublicRules.toArray();
    }
    
    
    
    /**
     * Returns the text of outBuff from pos through the next '>', e.g. "<foo>" when pos is on its
     * '<'; without a '>' it returns the rest of the buffer. It appends to kept, so kept must be
     * empty on entry, and it clears kept before returning.
     */
    String getBuffNonTerminal(int pos) {
        while (pos < outBuff.length() && outBuff.charAt(pos) != '>')
        {
           kept.append(outBuff.charAt(pos));
           pos ++;
        }
        if (pos < outBuff.length())
            kept.append(outBuff.charAt(pos));  //  The outBuff.charAt(i) should '>'
        String rc = kept.toString();
        kept.delete(0,kept.length());
        return rc;
    }
    
    /**
     * Returns the text between the first startDel and the first endDel, skipping one character
     * after startDel, so it suits single-character delimiters: "<foo>" gives "foo". Returns null
     * if either delimiter is absent.
     */
    String getDelimited(String startDel, String endDel, String src) {
        int startIndex = src.indexOf(startDel);
        int endIndex = src.indexOf(endDel);
        if (startIndex >= 0 && endIndex >=0 ) 
            return src.substring(startIndex+1, endIndex);
        return null;
            
    }
    
    /**
     * After skipping whitespace, consumes a one-character opening delimiter and keeps characters
     * until endDel, consuming one character of it. A backslash is dropped and the character after
     * it is kept. Returns null with kept cleared when the input does not start with startDel or
     * ends first.
     */
    String getDelimited(String startDel, String endDel, boolean keep) 
        throws IOException
    {
        skip();
        if (peek(startDel)) {
            next();
            while (true) {
                if (peek(endDel)) {
                   next();
                   return getKept();
                } 
                else
                if (peek("\\")) {
                   next();
                   if ((char)0 == keep()) {
                        break;
                    }
                } else 
                if ((char)0 == keep()) {
                    break;
                }
            }
        }
        clearKept();
        return null;
    }
    
    //----------------------------
    //get what was kept while searching
    //----------------------------
    String getKept() {
        String a = kept.toString();
        clearKept();
        return a;
    }
    
    /**
     * Reads a rule name up to a space, tab, line end, ';', '{', '=', '<' or bracket, or up to end
     * of input; the terminator is not consumed. A '!' starts a rule attribute, which is skipped up
     * to the next terminator. The result is an empty string, not null, when no name character is
     * found.
     */
    String getNonTerminal() throws IOException {
        String terminators = " \t\n\r;{=<()[]";
        while (in(peek(), terminators) == false && ended == false) {
            if (peek() == '!') {  // skip rule attributes
                next();
                while (terminators.indexOf(peek()) < 0) {
                    next();
                }
            } else {
                kept.append(next());
            }
        }
        String rc = kept.toString();
        kept.delete(0,kept.length());
        return rc;
    }
    
    /**
     * Returns a quoted terminal without its quotes, or else the run of characters before the next
     * special character as judged by peekSpecial; null when neither yields text.
     */
    String getTerminal() throws IOException {
        String a;
        skip();
        a = getDelimited("\"", "\"", false);
        if(a!= null) {
           return a;
        }
        while (peekSpecial() == false) {
            keep();
        }

        if (haveKept()) {
            return  (getKept());
        } else {
            return  (null) ;
        }
    }
    
    boolean haveKept() {
        return  kept.length() > 0;
    }
    
    boolean in(char ch, String terminators) {
        return  terminators.indexOf(ch) >= 0 ? true : false;
    }
        
    
    boolean isspace(char c) {
        return in(c, " \t\r\n");
    }

    //----------------------------
    // get the next character, keep it and return it
    //----------------------------
    char keep() throws IOException {
        // At end of input it returns 0 and keeps nothing.
        char ch;
        ch = next();
        if (ch != 0) {
            kept.append(ch);
        }
        return ch;
    }
        
    //----------------------------
    // get the next character and return it
    //----------------------------
    char next() throws IOException {
       // Returns 0 and sets ended at end of input; callers treat 0 as the end marker.
       char rc;
       if (reader.read(buf,0,1) > 0) {
           return rc = buf[0];
       }
       else 
           ended = true;
       return rc = 0;         
    }
    
    /**
     * Consumes match and returns true if the input starts with it; otherwise resets to the mark,
     * so nothing is consumed. Only the characters actually read are compared.
     */
    boolean next(String match) throws IOException {
        reader.mark(bufLen);
        int numRead = reader.read(buf, 0, match.length());
        if (numRead > 0) { 
            for (int i = 0; i < numRead; i++) {
                if (match.charAt(i) != buf[i]) {
                    reader.reset();
                    return false;
                }
            }
            return true; 
        } else {
            ended = true;
            return false;
        }
    }
    
        
    /**
     * Reads one character and resets, leaving the position unchanged; at end of input it sets
     * ended and returns 0.
     */
    char peek() throws IOException {
        reader.mark(1);
        if (reader.read(buf,0,1) > 0) {
            reader.reset();
            return buf[0];
        }
        ended = true;
        return 0;        
    }

    /**
     * Like next(String), but resets after a match too, so it never consumes input.
     */
    boolean peek(String match) throws IOException {
        reader.mark(bufLen);
        int numRead = reader.read(buf, 0, match.length());
        if (numRead > 0) { 
            for (int i = 0; i < numRead; i++) {
                if (match.charAt(i) != buf[i]) {
                    reader.reset();
                    return false;
                }
            }
            reader.reset();
            return true;
        } else {
            ended = true;
            return false;
        }
    }
    
    /**
     * True at end of input, on whitespace, on any listed grammar punctuation, or before "->";
     * getTerminal stops reading there.
     */
    boolean peekSpecial( ) throws IOException {
        char cc = peek();
        return cc == 0 
        || isspace(cc)
        || in(cc, "<|+=()/{}*[]\";.")
        || peek("->");
    }
    
    /**
     * Called with the input at 'public': consumes it and the whitespace after it. For a '$' name,
     * it records the name in vPublicRules and writes it as "<<name>>"; the doubled bracket makes
     * printToFile copy it without marking it again.
     */
    void printPublic() throws IOException {
        next("public");
        skip();
        if (peek("$")) {
            next();
            publicName = getNonTerminal();
           //  Add public name to our public list
           vPublicRules.add(publicName);
            //   Mark public name with '<' and '>'   
            outBuff.append(new StringBuffer().append("<<").append(publicName).append(">>").toString());
        }
    }
    
    
    /**
     * Holds the group text or rule name that printTarget has just read; cleared at the start of
     * each pass.
     */
    String token = null;
    
    /**
     * Converts rule text into outBuff until ';' or end of input. Characters that need no rewriting
     * are copied one at a time; each lookahead in the condition below starts a rewrite, and every
     * rewrite continues the loop.
     */
    void printTarget() throws IOException
    {
    	// True right after $NULL, $GARBAGE, $VOID or a rule reference when only spaces have
    	// followed; a '{' in that state becomes a comment rather than an annotation, even in a
    	// compiled grammar.
    	boolean beforeSpaceIsVoid = false;

        while (ended == false) {
            token = null;
            if (peek() == ';' || peek() == '.' // end 
                    || peek("//") || peek("/*") || peek("/")   // residual comments 	
                    || peek("$NULL") || peek("$GARBAGE") || peek("$VOID") // Garbage stuff
                    || peek("<")  || '\n' == peek() ||  '\r' == peek()  //token identifiers
                    || '$' == peek()   || '!' == peek() || peek("{")     // token identifiers
                    ) {
            	
                // ';' ends the rule: it is written as '.', a directly following '\n' or "\r\n" is
                // copied, and control returns to doConversion.
                if (peek(";"))  {// end
                    int j = 0;
                    next();
                    outBuff.append('.');
                    if (newLine.indexOf(peek()) >= 0) {
                        if (peek() == '\n') {
                            outBuff.append(next());
                        } else if (peek("\r\n")) {
                            next("\r\n");
                            outBuff.append("\r\n");
                        }
                    }
                    break;
                } 
                
                if (peek("//")) {
                  //  Printing space in front of // comments.
                  outBuff.append(" ");
                	printTo("\r\n");
                	continue;
                }
                
                // A single '/' opens a weight: in a compiled grammar "/0.5/ word" becomes "+0.5
                // word"; otherwise the slashes and everything between them are dropped.
                if('/' == peek() && !peek("/*")) {
            		if(isCompiledGram) {
            			convertWeight();
            			continue;
            		}
            		else {
            			next();
            			throwAway('/');
            			continue;
            		}
                } 
                
                else if (peek("/*")) {
                    convertMultiComment();
                    continue;
                } 
                
                else if(peek("$NULL") || peek("$GARBAGE")) {
                    // $NULL and $GARBAGE both become an empty quoted string.
                    outBuff.append("\"\"");
                    beforeSpaceIsVoid = true;
                    
                    if (peek("$NULL")) 
                        next("$NULL");
                      else  
                        next("$GARBAGE");
                    continue;
                } 
                
                else if (peek("$VOID")) {
               	 beforeSpaceIsVoid = true;
                    outBuff.append("\"12345\"");
                    next("$VOID");
                    continue;
                } 
                
                else if(peek("(")) {
              	  // A group is converted as a whole, nested groups included, and its text is
              	  // written at once.
              	  token = convertParenth();
                    outBuff.append(token);
                    token = null;
                    continue;
                } 

                //repeat operators
                else if(peek("<")) {
              	  // A repeat count in angle brackets becomes a suffix operator: "<0-1>" gives '?',
              	  // a count starting "<1-" gives '+', and any other gives '*'; the text through
              	  // '>' is dropped.
              	  if (peek("<0-1")) {
              		  outBuff.append('?');
              		  throwAway('>');
              		  continue;
              	  } else if (peek("<1-")) {
              		  outBuff.append('+');
              		  throwAway('>');
              		  continue;
                    } else {
                    		outBuff.append("*");
                          throwAway('>');
                          continue;
                        }
                } 
                
                else if('\n' == peek()  || '\r' == peek()) {    
                    // A line end inside a rule is written as "\r\n" whether the input had "\r\n"
                    // or a lone '\n'.
                    if (peek() == '\r')
                        next();
                    outBuff.append("\r\n");
                    next();
                    continue;
                }
                
                //rule reference
                else if ('$' == peek()) {
                    next("$");   // destroy it
                    
                    // A '$' followed by a space, ';', '\n' or tab is written as a literal '$';
                    // otherwise the name after it becomes "<name>", so "$city" gives "<city>".
                    if(in(peek(), " ;\n\t")){ 
                    	outBuff.append("$");
                    	continue;
                    } else {                          	
                        token = getNonTerminal();
                        if (token != null) {
                      	  beforeSpaceIsVoid = true; 
                            outBuff.append(new StringBuffer().append("<").append(token).append(">").toString());
                      	  continue;
                        } else {
                      	 beforeSpaceIsVoid = false;
                      	 outBuff.append(next());
                      	 continue;
                        }
                    }
                }
                
                else if ('{' == peek()) {
                    // In a compiled grammar a tag becomes an annotation through printAnnotation
                    // unless it directly follows a special rule or reference; in every other case
                    // it is kept as a // comment.
                    if(isCompiledGram && beforeSpaceIsVoid == false) {
                  	  printAnnotation();
                  	  continue;
                    }
                    else {
                        commentMultiLines('}');
                        continue;
                    }
                } 
                
                else if (peek() == '.') {
                    // A literal '.' is escaped because '.' is what ends a rule in the output.
                    outBuff.append("\\.");
                    next();
                    continue;
                }
                
                else if ( peek() == '!') {
              	//skip rule attributes
                    next();
                    // A '!' attribute is dropped up to the next space, ';', tab or line end, which
                    // stays in the input.
                    String terminators = " ;\n\t\r";
                    while (terminators.indexOf(peek()) < 0) {
                        next();
                    }
                    continue;
                }
           } else {
        	   if (!ended)
        	   {
        	   // A non-space character copied here clears beforeSpaceIsVoid; spaces leave it set.
        	   if(peek() != ' ') {
        		beforeSpaceIsVoid = false;   
        	   }
        	   
        	   outBuff.append(next());
        	   }
           }
        }
        return;

    } 
    
    /**
     * Copies input to outBuff up to, but not including, end, or up to end of input.
     */
    void printTo(char end) throws IOException {
        while (end != peek() && ended == false ) {
           outBuff.append(next());
        }
    }

    void printTo(String terminators) throws IOException {
        while (terminators.indexOf(peek()) < 0 && ended == false) {
           outBuff.append(next());
        }
    }
    
    //----------------------------
    // Print contents of outBuff to file
    //----------------------------
    void printToFile() throws IOException {

        String buffNonTerminal = null;
        // Walks outBuff once. Text after "//" is copied through its '\n' without looking at
        // brackets, and "<<" is copied as a pair. Any other '<' starts a reference, read through
        // its '>' by getBuffNonTerminal; a reference naming a public rule is wrapped again, so
        // "<foo>" for public foo is written as "<<foo>>".
        for (int i = 0; i < outBuff.length(); i++) {
           if (outBuff.charAt(i) != '/' && outBuff.charAt(i) != '<') {
               writer.write(outBuff.charAt(i));
           } else
           if (outBuff.charAt(i) == '/' && outBuff.charAt(i+1) == '/') { // a comment we don't want to check for <>
               while (i < outBuff.length() && outBuff.charAt(i) != '\n') {
                   writer.write(outBuff.charAt(i));
                   i++;
               }
               
               if (i < outBuff.length() && outBuff.charAt(i) == '\n') {
                   writer.write(outBuff.charAt(i));
               }
           } else 
           if (outBuff.charAt(i) == '<'){
               if (outBuff.charAt(i+1) == '<') {
                   writer.write(outBuff.charAt(i));
                   writer.write(outBuff.charAt(i+1));
                   // Skips the second '<'; the name and ">>" after it are then written as ordinary
                   // characters.
                   i++;
               } else {
                   buffNonTerminal = getBuffNonTerminal(i);
                   if (ruleIsPublic(buffNonTerminal)) {
                       // Moves i onto the reference's '>' so the loop increment continues after
                       // it: "<foo>" starting at i=10 leaves i=14.
                       i = i + buffNonTerminal.length() -1;
                       writer.write(new StringBuffer().append("<").append(buffNonTerminal).append(">").toString(), 0, buffNonTerminal.length() + 2);
                   }
                   else {
                       i = i + buffNonTerminal.length() - 1;
                       writer.write(buffNonTerminal, 0, buffNonTerminal.length() );
                   }
               }
           } else {
               writer.write(outBuff.charAt(i));
           }
        }
        writer.flush();
    }
    
    //----------------------------
    // Check if this is a public rule
    //----------------------------
    boolean ruleIsPublic(String nonTerminal) {
        // Takes the name between '<' and '>' and looks it up in the public names; false when there
        // are no public rules or the brackets are missing.
        if(vPublicRules.isEmpty()) return false;
        if (getDelimited("<", ">", nonTerminal) != null) {
            if (vPublicRules.contains(getDelimited("<", ">", nonTerminal)))
                return true;
        } 
        return false;
    }

    /**
     * Consumes all whitespace, line ends included, whereas skipSpaces consumes only spaces.
     */
    void skip() throws IOException {
        while (isspace(peek()))  next();
    }
    
    /**
     * Consumes whitespace, comments and header declarations such as "#ABNF ...;" or "language
     * ...;" through their ';'. Each next(keyword) call consumes only on a match, so the checks can
     * be tried one after another.
     */
    void skipKeyWords() throws IOException {
        while (true) {
            if (isspace(peek())) {
                next();
            } else
            if (next("//")) {
                throwAway('\n');
            } else
            if (next("/*")) {
                throwAway("*/");
            } else
            if (next("#ABNF")) {
                throwAway(';');
            } else
            if (next("language")) {
                throwAway(';');
            } else
            if (next("mode")) {
                throwAway(';');
            } else
            if (next("tag-format")) {
                throwAway(';');
            } else
            if (next("base")) {
                throwAway(';');
            } else
            if (next("lexicon")) {
                throwAway(';');
            } else
            if (next("meta")) {
                throwAway(';');
            } else
            if (next("root")) {
                throwAway(';');
            } else
            if (next("http-equiv")) {
                throwAway(';');
            } else
            if (ended == true) {
                // Stops at end of input or at the first text that is not a header, which is
                // normally the first rule.
                break;
            } else break;    
        }
    }
    
    void skipSpaces() throws IOException {
        while (peek() == ' ') {
            next();
        }
    }

    
    /**
     * Consumes input through the first end character, which is consumed too, or up to end of
     * input.
     */
    void throwAway(char end) throws IOException {
        char c;
        c = next();
        while (c != 0 && c != end) {
            c = next();
        } 
    }
    
    /**
     * Takes one character before the first match attempt, then repeatedly tries next(end), which
     * consumes end on a match; it stops there or at end of input.
     */
    void throwAway(String end) throws IOException {
        char c;
        c = next();
        int len = end.length();
        while (c !=0 && next(end) == false) {
            c = next();
        } 
    }

    
    /**
     * Consumes characters until one of those in end has been read; that character is consumed too.
     */
    void throwAway(char [] end) throws IOException {
        char c;
        c = next();
        String e = new String(end);
        while (in(c, e) == false) {
            c = next();
        }
    }
    
    /**
     * The input must be at the opening '/'. Writes '+' and the weight, so "/0.5/" gives "+0.5 ",
     * then drops the closing '/' and the whitespace after it, adding one space instead.
     */
    void convertWeight() throws IOException {
        next();  // get rid of the opening '/'
        outBuff.append('+');
        while (peek() != '/') {
            outBuff.append(next());
        }
        next();
        skip();
        outBuff.append(" ");
    }
    
    /**
     * Same rewrite as convertWeight, but appended to the group text built by convertParenth, which
     * gets the same buffer back.
     */
    StringBuffer convertWeight(StringBuffer temp) throws IOException {
        next();  // get rid of the opening '/'
        temp.append('+');
        
        while (peek() != '/') {
        	temp.append(next());
        }
        
        next();
        skip();
        temp.append(" ");
        
        return temp;
    }
    
    /**
     * The input is at '{'. Only a tag whose first non-space text is a quoted string is kept:
     * {"abc"} is written as :"abc" followed by a space. If no closing quote appears before a '}'
     * or within bufLen characters, or the tag is unquoted, the whole tag is dropped through its
     * '}'.
     */
    void printAnnotation() throws IOException {
        final char URLDelim = '"'; 
        StringBuffer tempBuff = new StringBuffer();
        next();
        skip();
        if (peek("\"")) {
            tempBuff.append(next());
            reader.mark(bufLen);
            // Reads up to bufLen characters past the opening quote without keeping the position;
            // the reset below returns to the mark.
            int numRead = reader.read(buf, 0, bufLen);
            if (numRead > 0) { 
                int i = 0;
                while (true) {
                    if (i < numRead && URLDelim == buf[i]) {
                        tempBuff.append(buf[i]);
                        break;
                    }
                    else
                    if (i >= numRead || '}' ==  buf[i]) {
                        reader.reset();
                        throwAway("}");
                        return;
                    } 
                    tempBuff.append(buf[i]);
                    i++;
                }
                
                outBuff.append(new StringBuffer().append(":").append(tempBuff.toString()).append(" ").toString());
                reader.reset();
                // After the reset the reader is just past the opening quote. tempBuff holds both
                // quotes, so length - 1 calls consume the text and the closing quote (4 for
                // "abc"); then whitespace and one more character, the expected '}', are taken.
                for (int j = 1; j < tempBuff.length(); j++) {
                    next();
                }
                skip();
                next();
                return;
            }
        } else { 
            throwAway("}");
        }
    }
}
