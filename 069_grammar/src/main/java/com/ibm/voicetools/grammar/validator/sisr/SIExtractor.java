/*
 * Base for grammar script extractors: a one-character cursor over a LineNumberReader. The peek
 * methods look ahead using mark and reset, the next methods consume, and any read that returns
 * nothing sets done. Subclasses implement extractScripts and fill gramRules and scriptTable, and
 * extract stops calling it once done is set. All lookahead shares buf, so each peek or next
 * overwrites it.
 */
package com.ibm.voicetools.grammar.validator.sisr;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

abstract class SIExtractor 
{
        /**
         * Cap on rule attempts per extractScripts call.
         */
        int max_extract = 100;
        /**
         * Size of buf and the mark limit, so strings passed to peek and next must be at most 100
         * characters, and peekNextWord looks ahead at most this far.
         */
        int bufLen = 100;        
        boolean done = false;
        /**
         * Prepended to each script so that $, $$, $$$ and their $value members exist before the
         * script's own statements.
         */
        final String defaultDeclarations = "$ = new Object(); $$ = new Object(); " +
          "$$$ = new Object(); $$.$value = new Object(); $.$value = new Object();";
        /**
         * Global declarations gathered by a subclass, placed after the defaults in each script.
         */
        StringBuffer additionalDeclarations = new StringBuffer();
        public Vector gramRules = new Vector();
        Vector scriptTable;
        LineNumberReader reader;
        private char [] buf = new char[bufLen];
        protected boolean inRule = false;
        abstract Vector extractScripts() throws IOException;
        abstract void addRuleName() throws IOException;
        
        /**
         * Once done is set, returns an empty Vector without reading.
         */
        protected Vector extract() throws IOException
        {
          if (!done)
                return extractScripts();
          else
            return new Vector();
        }
        
        protected void clearScriptTable()
        {
          if (scriptTable != null)
            scriptTable.clear();
        }
        
        /**
         * At end of input returns the zero character and sets done; callers test done, not the
         * value.
         */
        char next() throws IOException {
                if (reader.read(buf, 0, 1) > 0)
                {                       
                        return buf[0]; 			
                } 
                else {
                        done = true;
                        return 0;
                }        
        }
        
        /**
         * Consumes s when the next characters match it; on a mismatch the reader returns to the
         * mark, so nothing is consumed. When fewer characters remain than s has, only those read
         * are compared. At end of input it sets done.
         */
        boolean next(String s) throws IOException {
                reader.mark(bufLen);
                int num = reader.read(buf, 0, s.length());
                if (num > 0)
                {
                        for (int i=0; i<num; i++) {
                                if ((s.charAt(i)) != buf[i]) {
                                        reader.reset();
                                        return false;
                                }                                
                        }
                        // match
                        return true;
                } 
                else {
                        done = true;
                        return false;
                }
        }
        
        /**
         * A mark limit of 1 is enough for the single-character read before reset.
         */
        char peek() throws IOException {
                reader.mark(1);
                if (reader.read(buf, 0, 1) > 0)
                {
                        reader.reset();
                        return buf[0]; 
                } 
                else {
                        done = true;
                        return 0;
                }
        }
        
        /**
         * Same comparison as next(String), but it always resets, so nothing is consumed.
         */
        boolean peek(String s) throws IOException {
                reader.mark(bufLen);
                int num = reader.read(buf, 0, s.length());
                if (num > 0)
                {
                        for (int i=0; i<num; i++) {
                                if (s.charAt(i) != buf[i]) {
                                        reader.reset();
                                        return false;
                                }                                
                        }
                        
                        reader.reset();
                        return true;
                } 
                else {
                        done = true;
                        return false;
                        
                }	
        }
        
        
        
        void throwAwayTo(String cstr) throws IOException {        
                while (peek(cstr) == false && done == false)
                        next();
                // now have to skip the whole string
                next(cstr);
        }
        
        /**
         * Consumes through c, as used for line comments up to '\n'.
         */
        void throwAwayTo(char c) throws IOException {        
                while (peek() != c && done == false)
                        next();
                // now skip the character itself
                next();                
        }
        
        
        boolean in(char c, String cstr) {
                if (cstr.indexOf(c) >= 0)
                        return true;
                else
                        return false;
        }
        
        /**
         * Only space, tab, CR and LF count here.
         */
        boolean isspace(char c) {
                if (in(c," \t\r\n"))
                        return true;
                else
                        return false;                
        }
        
        
        /**
         * Count of line terminators read so far, which is the 0-based current line.
         */
        protected int getLineNumber()      
        {
          return reader.getLineNumber();
        }
        
        
        /**
         * Returns the field itself, so later extraction adds to the list callers hold.
         */
        public Vector getRuleNames()
        {
          return gramRules;
        }
        
        /**
         * Returns the run of non-whitespace at the cursor without consuming it. A word longer than
         * bufLen is cut to 100 characters, and leading whitespace gives "".
         */
        String peekNextWord() throws IOException
        {
          StringBuffer word = new StringBuffer();
          reader.mark(bufLen);
          int num = reader.read(buf, 0, bufLen);
                if ( num > 0)
                {
                        for (int i = 0; i < num; i++)
                        {        
                                if (!Character.isWhitespace(buf[i]))
                                        word.append(buf[i]);
                                else
                                  break;
                        }
                } 
                else
                  done = true;
                reader.reset();
                return word.toString();
        }
                
        /**
         * Consumes a word. Character.isSpaceChar is false for tab, CR and LF, so only Unicode
         * space separators end the word and it can run across a line break.
         */
        String getNextWord() throws IOException
        {
          StringBuffer word = new StringBuffer();
          while(!done && Character.isSpaceChar(peek()))
          	next();
          while( !done && !Character.isSpaceChar(peek()))
          	word.append(next());
          return word.toString();
        }


          
        /**
         * Stops before word without consuming it.
         */
        void skipTo(String word) throws IOException
        {
                while( !done && !peek(word))
                        next();
        }

      boolean stringNotEmpty (String _theStr) {
           if (_theStr.trim().length()>0) {
             return true;
           }
           return false;
      }

        /* remove line endings */
        protected void removeLineEnds(SIScript script)
        {        
          
                // Each pass removes one LF and then the first CR, so "a=1;\r\nb=2;" becomes
                // "a=1;b=2;" and lines join with no space.
                while (script.tagText != null && script.tagText.indexOf(0x0a) >= 0)
                {
                        script.tagText = (new StringBuffer(script.tagText)).deleteCharAt(script.tagText.indexOf(0x0a)).toString();
                        if (script.tagText != null && script.tagText.indexOf(0x0d) >= 0)
                        {                                
                                script.tagText = (new StringBuffer(script.tagText)).deleteCharAt(script.tagText.indexOf(0x0d)).toString();
                        }
                }
        }        
        
        
}
