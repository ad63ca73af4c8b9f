package com.ibm.voicetools.grammar.weighting.commands;

import com.ibm.voicetools.grammar.weighting.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Pre-processes input abnf file and passes it to JAVACC generated parser,
 * abnfP. Makes the following assumptions about input file:
 *  - first line starts with "#ABNF" and ends with "<encoding type>;"
 *  - header declarations ("language", "mode", "tag-format", "lexicon")
 *    are dropped from the rules passed to the parser
 *  - a line "root <root-rule-name>;" becomes the rule "ROOT = <root-rule-name>;"
 *  - rest is abnf rules of format: <non-term-name> = rhs;
 *  - a '#' starts a comment that runs to the end of the line
 *  - lines between "/*" and "*&#47;" are collected as comments
 */ 
public class abnfPreProcess {
    /**
     * encoding format of input abnf file
     */
    private static String fileEncoding = "ISO-8859-1";                   

    /**
     * header - the ABNF line and the following lines up to the first line
     * containing a '$', except for lines starting with "root"
     */ 
    private static Vector header = new Vector();

    /**
     * Text gathered from block comments by the last abnf2cfg call. It stays null until the first
     * call, and printComments writes nothing while it is null.
     */
    private static String comments = null;

    /*
     * Assuming that a '#' only appear at the beging of a comment and only
     * once per line.
     */
     private static String removeComment(String line)
     {
         // Everything from the first '#' on is dropped, whatever comes before it. For example, "$a
         // = b; # note" gives "$a = b; ".
         int pos = line.indexOf("#");
         if( pos<0 )
             return line; // no comment
         else if( pos==0 )
             return (new String("")); // empty
         else
             return line.substring(0, pos);
     }

    /*
     * Determine if a line is a header entry.
     */
    private static boolean isHeader(String line)
    {
        // Matches only at column 0 and by prefix, so indented declarations are kept as rule text.
        if( line.indexOf("language")==0 ) return true;

        if( line.indexOf("mode")==0 ) return true;

        if( line.indexOf("tag-format")==0 ) return true;

        if( line.indexOf("lexicon")==0 ) return true;

        return false;
    }

    // If the line is the root rule def
    private boolean handleRootRule(String line, StringBuffer outputBuffer)
    {
        boolean retVal = false;
        // Spaces and ';' both split the line, so "root $main;" becomes "ROOT = $main;". A bare
        // "root" makes nextToken throw, and abnf2cfg logs and rethrows that.
        if( line.indexOf("root") == 0 ) {
            StringTokenizer st = new StringTokenizer( line, " ;" );
            st.nextToken();             // root is not needed!

            String r = st.nextToken();
            outputBuffer.append( "ROOT = " + r + ";" );

            retVal = true;
        }
        return retVal;
    }

    // remove empty parenthesis because javacc parser can't handle it
    private static String cleanup( String line)
    {
        int pos;
        String newLine=new String(line);
        String tmpLine;

        // Repeats until no "()" is left, so nested empties collapse: "a (()) b" becomes "a () b",
        // then "a  b".
        while( (pos=newLine.indexOf("()"))>=0 ) {

            if( pos == 0 )
                tmpLine = new String("");
            else
                tmpLine = newLine.substring(0, pos);

            // parenthesis is not the last two characters
            if( pos!=line.length()-2 )
                tmpLine = tmpLine.concat(newLine.substring(pos+2, newLine.length()));

            newLine = new String(tmpLine);
        }

        return newLine;
    }

    public static void main(String[] arg)
    {
        try {
            // Arguments are the input ABNF file and the modifiers output file, in that order.
            new abnfPreProcess().abnf2cfg( arg[0], arg[1] );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Return the encoding type of the abnf file.
    */
    public static String getEncoding() {
      // Holds ISO-8859-1 until getEncoding(String) reads a first line. It is static, so the last
      // file read sets it for every caller.
      return fileEncoding;
    }

    /**
    * Return the header in a BNF file.
    */
    public String getHeader() {
      // Returns only the trimmed "#ABNF" line, not the whole header.
      if (!header.isEmpty()) {
        return (String)header.firstElement();
      } else
        return null;
    }

    /**
    * Print the header from the vector containing it.
    */
    public static void printHeader(BufferedWriter bufWriter)
    {
        if( header!=null ) {
            try {
                // Each header line is written with a "\n" ending. An IOException is logged and
                // ends the loop early.
                for( Iterator i=header.iterator(); i.hasNext(); ) {
                    bufWriter.write( (String)i.next() + "\n" );
                }
            }
            catch (IOException e) {
                Logger.log( e );
            }
        }
        return;
    }

    /**
    * Print the comments from the statich string containing them.
    */
    public static void printComments(BufferedWriter bufWriter)
    {
        if( comments!=null ) {
            try {
                 bufWriter.write( comments + "\n" );
            }
            catch (IOException e){
                Logger.log( e );
            }
        }
        return;
    }

    /**
    * Determine the encoding type of the abnf file.
    *
    * Assume that the line is in the format = #ABNF <version number> <encoding type>;
    * so,
    *   - first line contains only the above line as specified;
    *   - line is assumed to start with "#ABNF";
    *   - language line follows header, and root def follows header,
    *     might even be part of header,
    *   - if line does not exist or is malformed, exception will be thrown
    */
    private String getEncoding( String file ) throws Exception
    {
        String line;
        BufferedReader input = null;

        try {
          input = new BufferedReader( new FileReader(file) );
          line = input.readLine();
          // Tested before trim, so leading blanks make the file invalid.
          if ((line == null) || !line.startsWith("#ABNF")) 
            throw new Exception("invalid_file");
      
          line = line.trim();
          // Takes the text between the last space and the last ';': "#ABNF 1.0 ISO-8859-1;" gives
          // "ISO-8859-1". With no ';' the substring throws, and that is reported as invalid_file.
          fileEncoding = line.substring( line.lastIndexOf(' ')+1, line.lastIndexOf(';') );

          Logger.log( this, "Encoding:" + fileEncoding + "." );
          // The header is static and cleared here, so it reflects only the most recent file.
          header.removeAllElements();
          header.add( line );

          while ((line=input.readLine()) != null) {

            if( line.indexOf("root")==0 ) {	// ignore root statement
              continue;
              /*
               * this method assumes no grammar will contain rules
               * starting with 'root'
               */
            }

            // assume no payloads in header
            if( line.indexOf('$')!=-1 ) { // header can't specify semantic payloads
              // The first line with a '$' is taken as the start of the rules; it and the lines
              // after it are left out of the header.
              break;
            }

            header.add( line );
          }
        }
        catch (Exception e) {
          // Every failure, a missing file included, turns into invalid_file, and the original
          // cause is dropped.
          throw new Exception("invalid_file");
        }
        finally {
          try {
            if (input!=null) input.close();
          }
          catch (Exception e) { ; }
        }
        return fileEncoding;
      }

    /**
    * @param inFile Name of the input ABNF file.
    * @param modifiersFile Name of file that stores the modifiers
    */
    public void abnf2cfg( String inFile, String modifiersFile )
		throws Exception
    {
        abnfP.resetGlobalCounter();

        StringBuffer outputBuffer = new StringBuffer();
        // Stays true until all three readers exist. The finally block therefore closes them only
        // when setup failed, and on success they stay open for the read loop.
        boolean error = true; // true means error
        BufferedReader brIn = null;
        FileInputStream fin = null;
        InputStreamReader isr = null;
        
        try {
          // The file is read once for its encoding and header, then reopened below in that
          // encoding.
          String encoding = getEncoding( inFile );
	  
          fin = new FileInputStream(inFile);
          isr = new InputStreamReader(fin, encoding);
          brIn = new BufferedReader(isr);
          error = false;
        }
        catch (UnsupportedEncodingException ex) {
          Logger.log( this, ex );
          // An unknown encoding name is reported the same way as a malformed first line.
          throw new Exception("invalid_file");
        }
        catch (Exception ex) {
          Logger.log( this, ex );
          throw ex;
        }
        finally {
          if( error ) {
            if( brIn != null ) {
              try { brIn.close(); } catch (Exception e) { ; }
            }
            if( isr != null ) {
              try { isr.close(); } catch (Exception e) { ; }
            }
            if( fin != null ) {
              try { fin.close(); } catch (Exception e) { ; }
            }
          }
        }

        String line = new String();
        String filteredLine;
        boolean intoComment = false;
	StringBuffer CommentsBuffer = new StringBuffer();
        try {
          while ( (line = brIn.readLine()) != null) {
				  
            filteredLine = removeComment( line );
                
            // Inside a block comment, blank lines and lines that held only a '#' comment are kept
            // as blank lines.
            if( filteredLine.equals("")==true && intoComment==true ) {
              CommentsBuffer.append("\n");
              continue;
            }

            // Collect comments
            if( filteredLine.indexOf("/*")>-1 ) {
              intoComment = filteredLine.indexOf("*/", filteredLine.indexOf("/*")+2)<0;
              CommentsBuffer.append( filteredLine + "\n");
              continue;
            }

            if( filteredLine.indexOf("*/")>-1 ) {
              intoComment = false;
              CommentsBuffer.append( filteredLine + "\n");
              continue;
            }

            if( intoComment==true ) {
              CommentsBuffer.append( filteredLine + "\n");
              continue;
            }

            // Header lines are skipped only after the comment checks, so declarations inside
            // comments stay in the comment text.
            if( isHeader(filteredLine)==true )
                continue;

            // parse out root rule def, if available
            if( handleRootRule(filteredLine, outputBuffer) == true ) {
                continue;
            }

            // Rules reach the parser joined by CRLF. The ROOT rule was appended without a line
            // break.
            filteredLine = cleanup(filteredLine);
                
            if( filteredLine != null )
                outputBuffer.append( filteredLine + "\r\n" );
            else
                Logger.log( this, "results in null: " + line );
          }
        }
        catch (Exception e) {
          Logger.log( this, e );
          throw e;
        }
        finally {
          try {
            if (brIn != null) brIn.close();
          }
          catch (Exception e) { ; }
          try {
            if (isr != null) isr.close();
          }
          catch (Exception e) { ; }
          try {
            if (fin != null) fin.close();
          }
          catch (Exception e) { ; }
        }
	
	// Set only when the whole file was read. It replaces the comments of any earlier call.
	comments = CommentsBuffer.toString();
	
        try {
            StringReader sr = new StringReader( outputBuffer.toString() );
	  
            // reuse the static parser if it was already created
            if( abnfP.isInitialized())
                abnfP.ReInit(sr);
            else {
                // The instance is not kept; Input and Output are called on the class.
                abnfP parser = new abnfP(sr);
            }
	  
            abnfP.Input();
        }
        catch (Exception e) {
            Logger.log( this, e );
            throw e;
        }

	
        abnfP.Output( modifiersFile );
        Logger.log( this, "Conversion from abnf to cfg Done!");
        Logger.log( this, "end Buffer: " + outputBuffer.toString() );
        return;
    }
}
